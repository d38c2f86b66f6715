/*
 * Runs a barcode scanner screen whose scanner callbacks (found, failed, validated) go straight to
 * TemplateScannerViewModel, which answers through an event flow. The fragment collects those
 * events and turns each one into progress, a dialog, an error, a details sheet, a restarted scan
 * or a move to TemplateFragment. Titles, button texts and the template setup come from a
 * TemplateScannerArguments parcel stored under SCANNER_ARGS. That parcel must be present before
 * the title or any event handler reads it, which newInstance ensures.
 */
package com.brimenex.inventorymanagement.template.scanner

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
import com.brimenex.inventorymanagement.barcode.scanner.BarcodeScannerFragment
import com.brimenex.inventorymanagement.extensions.replaceWith
import com.brimenex.inventorymanagement.models.ScanType
import com.brimenex.inventorymanagement.resources.ResourceString
import com.brimenex.inventorymanagement.services.models.BarcodeDetailsResponse
import com.brimenex.inventorymanagement.template.TemplateFragment
import com.brimenex.inventorymanagement.template.model.TemplateArguments
import com.brimenex.inventorymanagement.template.scanner.TemplateScannerViewModel.Event.RestartScan
import com.brimenex.inventorymanagement.template.scanner.TemplateScannerViewModel.Event.ShowAssignBarcodeDialog
import com.brimenex.inventorymanagement.template.scanner.TemplateScannerViewModel.Event.ShowAssignBarcodeDialogResId
import com.brimenex.inventorymanagement.template.scanner.TemplateScannerViewModel.Event.ShowBarcodeDetails
import com.brimenex.inventorymanagement.template.scanner.TemplateScannerViewModel.Event.ShowError
import com.brimenex.inventorymanagement.template.scanner.TemplateScannerViewModel.Event.ShowErrorResource
import com.brimenex.inventorymanagement.template.scanner.TemplateScannerViewModel.Event.ShowProgress
import com.brimenex.inventorymanagement.template.scanner.TemplateScannerViewModel.Event.ShowTemplate
import com.velsatra.barcodescanlib.ScannerOptions
import kotlinx.coroutines.launch

class TemplateScannerFragment : BarcodeScannerFragment() {

    private val viewModel: TemplateScannerViewModel by viewModels { TemplateScannerViewModel.FACTORY }

    override fun onBarcodeValidated(bundle: Bundle) {
        // API 33 and later use the typed getParcelable, and older releases use the untyped call
        // with a safe cast. In both cases a missing or mismatched parcel becomes null.
        val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle.getParcelable(BarcodeDetailsFragment.BARCODE_DETAILS_ACTION_ARG, BarcodeDetailsFragment.BarcodeDetailsResult::class.java)
        } else {
            bundle.getParcelable<Parcelable>(BarcodeDetailsFragment.BARCODE_DETAILS_ACTION_ARG) as? BarcodeDetailsFragment.BarcodeDetailsResult
        }
        // A null result is sent as Cancel, so the view model always gets a decision.
        viewModel.onBarcodeValidated(result
                ?: BarcodeDetailsFragment.BarcodeDetailsResult.Cancel)
    }

    override fun onBarcodeFound(barcode: String) {
        viewModel.onBarcodeFound(barcode)
    }

    override fun onBarcodeFailure(message: String?) {
        // A null failure message is passed on as an empty string.
        viewModel.onBarcodeFailure(message.orEmpty())
    }

    /**
     * Each access reads the bundle and unparcels it again, so one showTemplate call parses it
     * several times.
     */
    private val args: TemplateScannerArguments
        get() {
            val bundle = requireArguments()
            val arguments = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelable(SCANNER_ARGS, TemplateScannerArguments::class.java)
            } else {
                bundle.getParcelable<Parcelable>(SCANNER_ARGS) as? TemplateScannerArguments
            }
            // Missing arguments, or a parcel of another type, throw here instead of falling back
            // to defaults.
            return arguments ?: throw NullPointerException("please provide arguments for this template")
        }

    /**
     * This calls args, so it throws if the fragment was not built with newInstance.
     */
    override fun getFragmentTitle(): String = getString(args.screenTitleResource)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Events are collected only while the view is at least STARTED, so dialogs and fragment
        // transactions are never attempted while stopped; collection resumes on the next start and
        // ends with the view, so a recreated view has one collector.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.eventsFlow.flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED).collect(::handleEvent)
        }
    }

    private fun handleEvent(event: TemplateScannerViewModel.Event) {
        when (event) {
            is ShowProgress -> showBarcodeSearchingProgress(event.barcode)
            is ShowAssignBarcodeDialog -> showAssignBarcodeDialog(event.message)
            is ShowAssignBarcodeDialogResId -> showAssignBarcodeDialog(getString(event.resId))
            is ShowBarcodeDetails -> showDetails(event.barcodeDetailsResponse)
            is ShowErrorResource -> showError(getString(event.resId, *event.args.toTypedArray()))
            is ShowError -> showError(event.message)
            is ShowTemplate -> showTemplate(event)
            is RestartScan -> startScanning()
        }
    }

    /**
     * The scan configuration comes from the view model, not from the screen arguments.
     */
    override fun getScanOptions(): ScannerOptions = viewModel.scanOptions

    private fun showTemplate(event: ShowTemplate) {
        // Open dialogs are closed before the fragment is replaced.
        dismissDialogs()

        val templateArguments = TemplateArguments(
                barcodeDetails = event.barcodeDetails,
                location = event.location,
                scanType = args.scanType,
                screenTitle = getString(args.screenTitleResource),
                cardTitle = if (args.scanType == ScanType.EXERCISE) getString(R.string.vehicle_exercise_card_title, event.barcodeDetails.response.barcode) else "",
                nextButtonText = getString(args.nextButtonResource),
                completeButtonText = getString(args.completeButtonResource),
                imagesDir = args.imagesDir,
                entrypoint = args.entrypoint,
                successMessage = ResourceString(args.successMessageResId, listOf(event.barcodeDetails.response.barcode)),
                exitDialogArguments = args.exitDialogArguments,
        )

        replaceWith(TemplateFragment.newInstance(templateArguments))
    }

    /**
     * This wraps the service response with a title and two button labels, all taken from the
     * screen arguments.
     */
    private fun showDetails(barcodeDetailsResponse: BarcodeDetailsResponse) {
        showBarcodeDetails(
                BarcodeDetails(
                        title = getString(args.barcodeDetailsTitleResource),
                        primaryButtonText = getString(args.barcodeDetailsPrimaryButtonResource),
                        secondaryButtonText = getString(args.barcodeDetailsSecondaryButtonResource),
                        response = barcodeDetailsResponse
                )
        )
    }

    companion object {
        /**
         * newInstance writes under this key and args reads from it, so both must use the same
         * value.
         */
        const val SCANNER_ARGS = "TEMPLATE_SCANNER_ARGS"

        /**
         * This is the way to create the screen. It places the parcel in a fresh arguments Bundle
         * so that args can read it later.
         */
        fun newInstance(args: TemplateScannerArguments): TemplateScannerFragment {
            val fragment = TemplateScannerFragment()
            val bundle = Bundle()
            bundle.putParcelable(SCANNER_ARGS, args)
            fragment.arguments = bundle

            return fragment
        }
    }

}
