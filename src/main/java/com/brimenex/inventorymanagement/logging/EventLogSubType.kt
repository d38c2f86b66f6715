/*
 * Maps each subtype to the lowercase string stored for it and back again, with lookup by string
 * done as a linear scan over the entries.
 */
package com.brimenex.inventorymanagement.logging

/**
 *  Enum to describe subtype details for an EventLog entry
 *  */
enum class EventLogSubType(val value: String) {
    VIN_READ_FAILURE("vin_read_failure"),
    USER_INITIATED("user_initiated"),
    LOCATION_PERMISSION_DENIED("location_permission_denied"),
    LOCATION_SERVICE_DISABLED("location_service_disabled"),
    LOCATION_OTHER_ERROR("location_other_error"),
    STICKER_READ_FAILURE("sticker_read_failure");

    companion object {
        /**
         * A null or unmatched string returns null instead of throwing.
         */
        fun fromValue(value: String?): EventLogSubType? {
            return values().firstOrNull { it.value == value }
        }
    }
}
