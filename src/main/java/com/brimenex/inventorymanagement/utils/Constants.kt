/*
 * Holds app-wide identifiers, image directory names and message durations in one object; every
 * value is fixed except DEVICE_ID.
 */
package com.brimenex.inventorymanagement.utils

import kotlin.time.Duration.Companion.seconds

object Constants {

    const val APPLICATION_ID = "com.brimenex.inventory-management"
    const val SCAN_IMAGES_DIRECTORY = "barcode-scans"

    object BatteryManagement {
        const val IMAGES_DIR_BATTERY_CHECK = "battery_check"
        const val IMAGES_DIR_BATTERY_CHARGE = "battery_charge"
    }

    object VehicleExercise {
        const val IMAGES_DIR = "exercise"
    }

    /**
     * Mutable and shared across the process; it reads "unknown" until some code assigns it.
     */
    var DEVICE_ID = "unknown"

    val SCAN_ERROR_DIALOG_DURATION = 3.seconds
    val ASSIGN_BARCODE_MESSAGE_DURATION = 8.seconds
}
