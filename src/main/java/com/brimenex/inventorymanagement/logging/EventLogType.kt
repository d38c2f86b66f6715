/*
 * Pairs each event type with its stored string, turns strings back into types and builds a
 * readable label from the stored string.
 */
package com.brimenex.inventorymanagement.logging

/**
 *  Enum to describe details for an EventLog entry
 *  */
enum class EventLogType(val value: String) {
    MANUAL_ENTRY_PROMPT("manual_entry_prompted"),
    SCAN_FAILURE("scan_failure"),
    VIN_DECODER_FAILURE("vin_decoder_failure"),
    LOCATION_ERROR("location_error");

    companion object {
        fun fromValue(value: String): EventLogType? {
            return values().firstOrNull { it.value == value }
        }
    }

    /**
     * Underscores become spaces and only the first character is uppercased, so
     * "manual_entry_prompted" becomes "Manual entry prompted".
     */
    fun capitalized(): String {
        return this
            .value
            .lowercase()
            .split("_")
            .joinToString(" ")
            .replaceFirstChar { it.uppercase() }
    }
}
