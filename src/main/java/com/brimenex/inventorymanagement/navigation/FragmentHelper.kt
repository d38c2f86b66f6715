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
import com.brimenex.inventorymanagement.workflow.WorkflowType

object FragmentHelper {

    /**
     * The when is exhaustive over the enum, so adding an identifier fails to compile until it gets
     * a fragment here.
     */
    fun fragmentForIdentifier(
        identifier: NavigationIdentifiers,
    ): Fragment = when (identifier) {
        NavigationIdentifiers.InventoryScan -> InventoryFragment()
        NavigationIdentifiers.Assignment -> AssignmentFragment()
        NavigationIdentifiers.BatteryManagement -> BatteryManagementTypeSelectionFragment()
        NavigationIdentifiers.FacilitySearch -> FacilitySelectionFragment()
        // A fresh fragment and bundle are built on every call, so no state carries over between
        // navigations.
        NavigationIdentifiers.Departure -> CheckInOutScannerFragment().apply {
            arguments = Bundle().apply {
                // The Departure and Arrival screens share one fragment class; the
                // "CheckInOutWorkflow" string argument is what tells them apart, so the key must
                // match what that fragment reads.
                putString("CheckInOutWorkflow", WorkflowType.DEPARTURE.value)
            }
        }
        NavigationIdentifiers.Arrival -> CheckInOutScannerFragment().apply {
            arguments = Bundle().apply {
                putString("CheckInOutWorkflow", WorkflowType.ARRIVAL.value)
            }
        }
        // The last three entries reuse one scanner template, differing only in the arguments built
        // below.
        NavigationIdentifiers.Exercise -> TemplateScannerFragment.newInstance(buildExerciseArguments())
        NavigationIdentifiers.BatteryCheck -> TemplateScannerFragment.newInstance(buildBatteryCheckArguments())
        NavigationIdentifiers.BatteryCharge -> TemplateScannerFragment.newInstance(buildBatteryChargeArguments())
    }

    private fun buildExerciseArguments(): TemplateScannerArguments = TemplateScannerArguments(
        scanType = ScanType.EXERCISE,
        workflowType = WorkflowType.EXERCISE,
        title = R.string.vehicle_exercise_title,
        completeButtonText = R.string.vehicle_exercise_complete_button_text,
        detailsTitle = R.string.vehicle_exercise_details_title,
        primaryButtonText = R.string.vehicle_exercise_primary_button_text,
        secondaryButtonText = R.string.vehicle_exercise_secondary_button_text,
        successMessage = R.string.vehicle_exercise_success_message,
        statusField = "exercise",
        identifier = NavigationIdentifiers.Exercise,
        exitDialogArguments = ExitDialogArguments(
            titleRes = R.string.vehicle_exercise_exit_dialog_title,
            messageRes = R.string.vehicle_exercise_exit_dialog_message,
            subMessageRes = R.string.vehicle_exercise_exit_dialog_sub_message,
            cancelMessageRes = R.string.vehicle_exercise_exit_dialog_cancel_message,
        ),
    )

    /**
     * Same shape as the exercise arguments; only the scan and workflow types, string resources and
     * status field differ.
     */
    private fun buildBatteryCheckArguments(): TemplateScannerArguments = TemplateScannerArguments(
        scanType = ScanType.BATTERY_CHECK,
        workflowType = WorkflowType.BATTERY_CHECK,
        title = R.string.battery_management_check,
        completeButtonText = R.string.battery_check_complete_button_text,
        detailsTitle = R.string.battery_check_details_title,
        primaryButtonText = R.string.battery_check_primary_button_text,
        secondaryButtonText = R.string.battery_check_secondary_button_text,
        successMessage = R.string.battery_check_success_message,
        statusField = "battery_check",
        identifier = NavigationIdentifiers.BatteryManagement,
        exitDialogArguments = ExitDialogArguments(
            titleRes = R.string.battery_check_exit_dialog_title,
            messageRes = R.string.battery_check_exit_dialog_message,
            subMessageRes = R.string.battery_check_exit_dialog_sub_message,
            cancelMessageRes = R.string.battery_check_exit_dialog_cancel_message,
        ),
    )

    /**
     * Mirrors the battery check arguments with charge-specific resources and a "battery_charge"
     * status field.
     */
    private fun buildBatteryChargeArguments(): TemplateScannerArguments = TemplateScannerArguments(
        scanType = ScanType.BATTERY_CHARGE,
        workflowType = WorkflowType.BATTERY_CHARGE,
        title = R.string.battery_management_charge_title,
        completeButtonText = R.string.battery_charge_complete_button_text,
        detailsTitle = R.string.battery_charge_details_title,
        primaryButtonText = R.string.battery_charge_primary_button_text,
        secondaryButtonText = R.string.battery_charge_secondary_button_text,
        successMessage = R.string.battery_charge_success_message,
        statusField = "battery_charge",
        identifier = NavigationIdentifiers.BatteryManagement,
        exitDialogArguments = ExitDialogArguments(
            titleRes = R.string.battery_charge_exit_dialog_title,
            messageRes = R.string.battery_charge_exit_dialog_message,
            subMessageRes = R.string.battery_charge_exit_dialog_sub_message,
            cancelMessageRes = R.string.battery_charge_exit_dialog_cancel_message,
        ),
    )

}
