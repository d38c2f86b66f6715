/*
 * Maps each workflow type to a string value and finds a type from a string, ignoring case.
 */
package com.brimenex.inventorymanagement.workflow

/**
 * Workflow types and their string values.
 */
enum class WorkflowType(val value: String) {
    DEPARTURE("departure"),
    ARRIVAL("arrival"),
    INVENTORY("inventory"),
    EXERCISE("exercise"),
    BATTERY_CHECK("battery-check"),
    BATTERY_CHARGE("battery-charge");

    companion object {
        /**
         * Returns null if nothing matches. For example, "Battery-Check" lowercases to
         * "battery-check" and matches BATTERY_CHECK.
         */
        fun fromValue(value: String): WorkflowType? {
            return entries.firstOrNull { it.value.lowercase() == value.lowercase() }
        }
    }
}
