/*
 * Maps each navigation identifier to a newly created screen fragment, so callers need only the
 * enum value to open a workflow. Departure and arrival share one check-in/out fragment class, and
 * a workflow string stored in its arguments bundle tells them apart. Exercise, battery check and
 * battery charge share the template scanner fragment. Each of these gets a full argument set from
 * a private builder: scan and workflow type, string resources for the titles, buttons, success
 * text and exit dialog, an images directory and an entry point.
 */
package com.brimenex.inventorymanagement.navigation

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.assignment.AssignmentFragment
import com.brimenex.inventorymanagement.battery.BatteryManagementTypeSelectionFragment
import com.brimenex.inventorymanagement.checkinout.CheckInOutScannerFragment
import com.brimenex.inventorymanagement.facilities.FacilitySelectionFragment
import com.brimenex.inventorymanagement.inventory.InventoryFragment
import com.brimenex.inventorymanagement.models.ScanType
import com.brimenex.inventorymanagement.template.scanner.ExitDialogArguments
import com.brimenex.inventorymanagement.template.scanner.TemplateScannerArguments
import com.brimenex.inventorymanagement.template.scanner.TemplateScannerFragment
import com.brimenex.inventorymanagement.utils.Constants
import com.brimenex.inventorymanagement.workflow.WorkflowType

object FragmentHelper {

    /**
     * The when covers the enum with no else branch, so a new identifier fails to compile until it
     * is mapped here. Each call builds a new instance and nothing is cached.
     */
    fun fragmentForIdentifier(
        identifier: NavigationIdentifiers,
    ): Fragment = when (identifier) {
        // Screens that need no arguments are constructed directly, with no bundle.
        NavigationIdentifiers.InventoryScan -> InventoryFragment()
        NavigationIdentifiers.Assignment -> AssignmentFragment()
        NavigationIdentifiers.BatteryManagement -> BatteryManagementTypeSelectionFragment()
        NavigationIdentifiers.FacilitySearch -> FacilitySelectionFragment()
        // Departure and Arrival differ only in the workflow value. The literal key
        // "CheckInOutWorkflow" appears in both branches, so renaming it means changing both.
        NavigationIdentifiers.Departure -> CheckInOutScannerFragment().apply {
            arguments = Bundle().apply {
                putString("CheckInOutWorkflow", WorkflowType.DEPARTURE.value)
            }
        }
        NavigationIdentifiers.Arrival -> CheckInOutScannerFragment().apply {
            arguments = Bundle().apply {
                putString("CheckInOutWorkflow", WorkflowType.ARRIVAL.value)
            }
        }
        // These three go through newInstance with built argument objects instead of setting a
        // bundle here.
        NavigationIdentifiers.Exercise -> TemplateScannerFragment.newInstance(buildExerciseArguments())
        NavigationIdentifiers.BatteryCheck -> TemplateScannerFragment.newInstance(buildBatteryCheckArguments())
        NavigationIdentifiers.BatteryCharge -> TemplateScannerFragment.newInstance(buildBatteryChargeArguments())
    }

    /**
     * Exercise names its own identifier as the entry point, unlike the two battery builders.
     */
    private fun buildExerciseArguments(): TemplateScannerArguments = TemplateScannerArguments(
        scanType = ScanType.EXERCISE,
        workflowType = WorkflowType.EXERCISE,
        screenTitleResource = R.string.vehicle_exercise_title,
        completeButtonResource = R.string.vehicle_exercise_complete_button_text,
        barcodeDetailsTitleResource = R.string.vehicle_exercise_details_title,
        barcodeDetailsPrimaryButtonResource = R.string.vehicle_exercise_primary_button_text,
        barcodeDetailsSecondaryButtonResource = R.string.vehicle_exercise_secondary_button_text,
        successMessageResId = R.string.vehicle_exercise_success_message,
        imagesDir = Constants.VehicleExercise.IMAGES_DIR,
        entrypoint = NavigationIdentifiers.Exercise,
        exitDialogArguments = ExitDialogArguments(
            title = R.string.vehicle_exercise_exit_dialog_title,
            message = R.string.vehicle_exercise_exit_dialog_message,
            subMessage = R.string.vehicle_exercise_exit_dialog_sub_message,
            cancelButtonText = R.string.vehicle_exercise_exit_dialog_cancel_message,
        ),
    )

    /**
     * Battery check and battery charge both give BatteryManagement as their entry point, not their
     * own identifiers, which is the identifier that opens the battery type selection screen.
     */
    private fun buildBatteryCheckArguments(): TemplateScannerArguments = TemplateScannerArguments(
        scanType = ScanType.BATTERY_CHECK,
        workflowType = WorkflowType.BATTERY_CHECK,
        screenTitleResource = R.string.battery_management_check,
        completeButtonResource = R.string.battery_check_complete_button_text,
        barcodeDetailsTitleResource = R.string.battery_check_details_title,
        barcodeDetailsPrimaryButtonResource = R.string.battery_check_primary_button_text,
        barcodeDetailsSecondaryButtonResource = R.string.battery_check_secondary_button_text,
        successMessageResId = R.string.battery_check_success_message,
        imagesDir = Constants.BatteryManagement.IMAGES_DIR_BATTERY_CHECK,
        entrypoint = NavigationIdentifiers.BatteryManagement,
        exitDialogArguments = ExitDialogArguments(
            title = R.string.battery_check_exit_dialog_title,
            message = R.string.battery_check_exit_dialog_message,
            subMessage = R.string.battery_check_exit_dialog_sub_message,
            cancelButtonText = R.string.battery_check_exit_dialog_cancel_message,
        ),
    )

    /**
     * Mirrors the battery check builder field for field, swapping in the charge resources and the
     * charge images directory.
     */
    private fun buildBatteryChargeArguments(): TemplateScannerArguments = TemplateScannerArguments(
        scanType = ScanType.BATTERY_CHARGE,
        workflowType = WorkflowType.BATTERY_CHARGE,
        screenTitleResource = R.string.battery_management_charge_title,
        completeButtonResource = R.string.battery_charge_complete_button_text,
        barcodeDetailsTitleResource = R.string.battery_charge_details_title,
        barcodeDetailsPrimaryButtonResource = R.string.battery_charge_primary_button_text,
        barcodeDetailsSecondaryButtonResource = R.string.battery_charge_secondary_button_text,
        successMessageResId = R.string.battery_charge_success_message,
        imagesDir = Constants.BatteryManagement.IMAGES_DIR_BATTERY_CHARGE,
        entrypoint = NavigationIdentifiers.BatteryManagement,
        exitDialogArguments = ExitDialogArguments(
            title = R.string.battery_charge_exit_dialog_title,
            message = R.string.battery_charge_exit_dialog_message,
            subMessage = R.string.battery_charge_exit_dialog_sub_message,
            cancelButtonText = R.string.battery_charge_exit_dialog_cancel_message,
        ),
    )

}
