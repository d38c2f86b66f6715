/*
 * Runs an inventory scanning screen on top of the shared scanner fragment: it forwards scan hits,
 * failures and the details pane's result to InventoryModel, and turns the events the model emits
 * back into UI actions. The model holds the flow logic and scanner options, while this class only
 * reads bundles, resolves strings and calls the base class's display and camera methods.
 */
package com.brimenex.inventorymanagement.inventory

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.barcode.details.BarcodeDetails
import com.brimenex.inventorymanagement.barcode.details.BarcodeDetailsFragment
import com.brimenex.inventorymanagement.barcode.details.BarcodeDetailsFragment.Companion.BARCODE_DETAILS_ACTION_ARG
import com.brimenex.inventorymanagement.barcode.scanner.BarcodeScannerFragment
import com.brimenex.inventorymanagement.services.models.BarcodeDetailsResponse
import com.velsatra.barcodescanlib.ScannerOptions
import kotlinx.coroutines.launch

class InventoryFragment: BarcodeScannerFragment() {
    /**
     * Scoped to this fragment and built through InventoryModel.FACTORY, so the same model instance
     * outlives view recreation while the fragment lives.
     */
    private val viewModel: InventoryModel by viewModels { InventoryModel.FACTORY }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Collection runs only while the view is at least STARTED, so events never drive
        // dialogs or the camera while it is stopped; it resumes on the next start and ends with
        // the view, so a recreated view has one collector.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.eventsFlow.flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED).collect {
                handleEvent(it)
            }
        }
    }

    override fun getFragmentTitle(): String {
        return getString(R.string.inventory_title)
    }

    /**
     * Reads the result stored under BARCODE_DETAILS_ACTION_ARG; from API 33 the typed
     * getParcelable overload is used, and below it the untyped getter with a safe cast.
     */
    override fun onBarcodeValidated(bundle: Bundle) {
        // A missing or foreign result counts as a cancel
        val result =
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                bundle.getParcelable(BARCODE_DETAILS_ACTION_ARG, BarcodeDetailsFragment.BarcodeDetailsResult::class.java)
            else
                bundle.getParcelable<Parcelable>(BARCODE_DETAILS_ACTION_ARG) as? BarcodeDetailsFragment.BarcodeDetailsResult) ?:
            BarcodeDetailsFragment.BarcodeDetailsResult.Cancel

        // The model always receives a non-null result, so it needs no handling for an absent
        // bundle entry.
        viewModel.onBarcodeValidated(result)
    }

    override fun onBarcodeFound(barcode: String) {
        viewModel.onBarcodeFound(barcode)
    }

    override fun onBarcodeFailure(message: String?) {
        viewModel.onBarcodeFailure(message)
    }

    /**
     * The model's options are returned on each call, so scanner settings live in the model and not
     * in this view.
     */
    override fun getScanOptions(): ScannerOptions {
        return viewModel.scanOptions
    }

    /**
     * ShowAssignBarcodeDialogResId is resolved with getString here and then reaches the same
     * dialog as the plain-message variant; RestartCamera is matched by identity rather than by
     * type.
     */
    private fun handleEvent(event: InventoryModel.Event) {
        when (event) {
            is InventoryModel.Event.ShowBarcodeDetails -> showDetails(event.barcodeDetailsResponse)
            is InventoryModel.Event.ShowInventorySuccess -> showMessage(event.scan)
            is InventoryModel.Event.ShowAssignBarcodeDialog -> showAssignBarcodeDialog(event.message)
            is InventoryModel.Event.ShowAssignBarcodeDialogResId -> showAssignBarcodeDialog(getString(event.resId))
            is InventoryModel.Event.ShowProgress -> showBarcodeSearchingProgress(event.message)
            InventoryModel.Event.RestartCamera -> startScanning()
        }
    }

    /**
     * Wraps the response with this screen's title and button labels for the shared details view in
     * the base class.
     */
    private fun showDetails(barcodeDetailsResponse: BarcodeDetailsResponse) {
        showBarcodeDetails(
            BarcodeDetails(
                getString(R.string.inventory_details_title),
                getString(R.string.inventory_details_primary_button_text),
                getString(R.string.inventory_details_secondary_button_text),
                barcodeDetailsResponse,
            )
        )
    }
}
