/*
 * Lists the scan kinds, each tied to a serialized string value, with a case-insensitive lookup and
 * a readable label.
 */
package com.brimenex.inventorymanagement.models

import kotlinx.serialization.Serializable

@Serializable
enum class ScanType(val value: String) {
    ASSIGNMENT("assign_barcode"),
    INVENTORY("inventory"),
    RE_ASSIGN("reassign_barcode"),
    DEPARTURE("departure"),
    ARRIVAL("arrival"),
    EXERCISE("exercise"),
    BATTERY_CHECK("battery_check"),
    BATTERY_CHARGE("battery_charge");

    companion object {
        /**
         * Returns null when nothing matches; for example, "Inventory" finds INVENTORY.
         */
        fun fromValue(value: String) = ScanType.entries.find { it.value.lowercase() == value.lowercase() }
    }

    /**
     * For example, "battery_check" becomes "Battery check".
     */
    fun capitalized(): String = value.lowercase()
        .split("_").joinToString(" ")
        .replaceFirstChar { it.uppercase() }
}
