/*
 * Runs the sticker-barcode scanner for the check-in/check-out workflow and turns each read into a
 * request on a shared CheckInOutModel. A found barcode shows a progress dialog and goes to the
 * model, and the model's results LiveData comes back through observeResults. That method either
 * opens CheckInOutDetailsFragment or shows a timed error dialog. The model must be fetched before
 * setupUI and setupBindings run, because both read it. The model lives in CheckInOutViewModelStore
 * rather than this fragment's own store, and is dropped only when the fragment is finally removed.
 */
package com.brimenex.inventorymanagement.checkinout

import android.animation.LayoutTransition
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuProvider
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.databinding.CheckInOutScannerFragmentBinding
import com.brimenex.inventorymanagement.logging.EventLogSubType
import com.brimenex.inventorymanagement.logging.EventLogType
import com.brimenex.inventorymanagement.scanner.ScanResultType
import com.brimenex.inventorymanagement.scanner.ScanResultsDialog
import com.brimenex.inventorymanagement.services.models.BarcodeDetailsResponse
import com.brimenex.inventorymanagement.utils.Constants
import com.brimenex.inventorymanagement.utils.HtmlParser
import com.brimenex.inventorymanagement.workflow.WorkflowType
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.velsatra.barcodescanlib.BarcodeType
import com.velsatra.barcodescanlib.ScannerBaseFragment
import com.velsatra.barcodescanlib.ScannerFragment
import com.velsatra.barcodescanlib.vindecoding.BarcodeImageInfo

class CheckInOutScannerFragment: ScannerBaseFragment() {

    /**
     * Assigned in onCreateView before any other method reads it; it comes from the process-wide
     * CheckInOutViewModelStore, so it survives view recreation until
     * CheckInOutViewModelStore.clear() runs.
     */
    lateinit var model: CheckInOutModel
    private var _binding: CheckInOutScannerFragmentBinding? = null
    /**
     * Holds only the progress dialog opened for a found barcode, so that observeResults and
     * onDestroy can dismiss it; the error dialogs use their own local instances.
     */
    private var resultsDialog: ScanResultsDialog? = null

    /**
     * Valid only between the inflate in onCreateView and onDestroyView; reading it outside that
     * window throws a NullPointerException.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val application = requireActivity().application
        val viewModelStore = CheckInOutViewModelStore.getInstance(application)
        model = ViewModelProvider(viewModelStore, viewModelStore.factory)[CheckInOutModel::class.java]

        // Determine workflow type from arguments or default to DEPARTURE
        arguments?.let { args ->
            val workflowString = args.getString(CHECK_IN_OUT_WORKFLOW_KEY)
            // Falls back to DEPARTURE only when the argument is missing or fromValue yields null;
            // with no arguments bundle at all, setWorkflowType is skipped and the model keeps the
            // workflow it already holds.
            val workflowType = workflowString?.let { WorkflowType.fromValue(it) } 
                ?: WorkflowType.DEPARTURE
            model.setWorkflowType(workflowType)
        }

        _binding = CheckInOutScannerFragmentBinding.inflate(inflater, container, false)

        // setupUI needs the inflated binding for the scanner container id and the model for the
        // action bar title, so it must follow both.
        setupUI()
        setupMenu()
        setupBindings()

        return binding.root
    }

    override fun onDestroyView() {
        activity?.removeMenuProvider(menuProvider)
        _binding = null
        super.onDestroyView()
    }

    private fun setupUI() {
        // Inflates the scanner into the container, limited to the sticker barcode options.
        createScannerInLayout(binding.scannerContainer.id, BarcodeType.STICKER.options())

        scannerFragment?.setOnBarcodeReadListener(object: ScannerFragment.OnBarcodeFoundListener {
            override fun barcodeFound(barcode: String, barcodeImageInfo: BarcodeImageInfo?) {
                // Show progress indicator
                resultsDialog = ScanResultsDialog.getInstance(ScanResultType.SEARCH_PROGRESS)
                val formattedText = getString(R.string.barcode_search_progress_text, barcode)
                resultsDialog?.setTextForView(formattedText, R.id.successTextView)
                resultsDialog?.show(requireActivity(), R.id.resultsContainer)
                
                // Process within model
                model.receivedBarcode(barcode)
            }

            override fun barcodeReadFailure(failedData: String?, barcodeImageInfo: BarcodeImageInfo?) {
                // failedData may be null; it is passed to the log unchanged.
                model.logEvent(EventLogType.SCAN_FAILURE, EventLogSubType.STICKER_READ_FAILURE, failedData)
                showErrorDialog()
            }
        })

        // Setup action bar
        val activity = activity as? AppCompatActivity
        activity?.supportActionBar?.apply {
            // The title is formatted with the current workflow value, so setWorkflowType must
            // already have run.
            title = getString(R.string.workflow_title_check_in_out, model.workflow.value)
            setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun setupBindings() {
        model.results.observe(viewLifecycleOwner) { result ->
            observeResults(result)
        }

        model.workflowComplete.observe(viewLifecycleOwner) { complete ->
            if (complete) {
                // Leave the scanner once the workflow is complete
                parentFragmentManager.popBackStack()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the progress dialog in case no result arrived before the fragment was
        // destroyed.
        resultsDialog?.dismiss()
        // Leaving the workflow drops its model, so the next Departure or Arrival starts afresh.
        if (isRemoving) CheckInOutViewModelStore.clear()
    }

    override fun onResume() {
        super.onResume()
        // Registers the menu provider and back callback again on each resume, tied to the view
        // lifecycle.
        setupMenu()
    }
    
    private fun backButtonPressed() {
        // The handler is removed before re-dispatching; otherwise the dispatcher would call this
        // same handler again instead of the next callback or the activity's default back
        // behaviour.
        onBackPressedHandler.remove()
        activity?.onBackPressedDispatcher?.onBackPressed()
    }

    private fun setupMenu() {
        activity?.addMenuProvider(menuProvider, viewLifecycleOwner)
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, onBackPressedHandler)
    }

    private val onBackPressedHandler = object: OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            backButtonPressed()
        }
    }

    private val menuProvider = object: MenuProvider {
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {

        }

        override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
            if (menuItem.itemId == android.R.id.home) {
                // While a CheckInOutDetailsFragment is among the child fragments, returning false
                // lets another handler take the home press.
                val nextFragment = childFragmentManager.fragments.firstOrNull { it is CheckInOutDetailsFragment }
                if (nextFragment != null) return false
                backButtonPressed()
                return true
            }
            return false
        }

    }

    /**
     * Called for each value the model posts; the progress dialog is dismissed first, whether the
     * result is a success or a failure.
     */
    internal fun observeResults(result: Result<BarcodeDetailsResponse>) {
        // Dismiss the progress indicator
        resultsDialog?.dismiss()
        
        // Animates the layout changes caused by the dialogs added to the root.
        binding.root.layoutTransition = LayoutTransition()
        result.onSuccess { response ->
            // Check for business errors
            if (response.vin == null && response.message != null) {
                showError(response.message!!)
            } else {
                // Navigate to details fragment on success
                val detailsFragment = CheckInOutDetailsFragment()
                // Added to the back stack, so pressing back from the details screen returns to
                // this scanner.
                parentFragmentManager.beginTransaction()
                    .replace(R.id.container, detailsFragment, "CheckInOutDetailsFragment")
                    .addToBackStack("CheckInOutDetailsFragment")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit()
            }
        }
        result.onFailure { error ->
            if (error != null) {
                // The exception's own text is not shown; the user sees a fixed server-error
                // string.
                val errorMessage = getString(R.string.check_in_out_server_error)
                showError(errorMessage)
            }
        }
    }

    /**
     * Reuses the progress dialog layout, hiding its spinner and showing the error icon, then
     * dismisses it after SCAN_ERROR_DIALOG_DURATION and restarts the camera.
     */
    private fun showError(errorMessage: String) {
        // Show error dialog
        val resultsDialog = ScanResultsDialog.getInstance(ScanResultType.SEARCH_PROGRESS)
        resultsDialog.setTextForView(HtmlParser.doubleParse(errorMessage).toString(), R.id.successTextView)
        resultsDialog.show(requireActivity(), R.id.resultsContainer) { scanResults ->
            scanResults.view?.findViewById<CircularProgressIndicator>(R.id.circularProgressIndicator)?.visibility = View.GONE
            scanResults.view?.findViewById<ImageView>(R.id.errorIndicatorView)?.visibility = View.VISIBLE

            scanResults.dismissAfter(Constants.SCAN_ERROR_DIALOG_DURATION) {
                scannerFragment?.startCamera()
            }
        }
    }

    /**
     * Same layout swap as showError but with a fixed scan-failure text, and the camera is not
     * restarted on dismissal.
     */
    private fun showErrorDialog() {
        // Show error dialog for scan failure
        val resultsDialog = ScanResultsDialog.getInstance(ScanResultType.SEARCH_PROGRESS)
        resultsDialog.setTextForView(R.string.barcode_scan_failure_text, R.id.successTextView)
        resultsDialog.show(requireActivity(), R.id.resultsContainer) { scanResults ->
            scanResults.view?.findViewById<CircularProgressIndicator>(R.id.circularProgressIndicator)?.visibility = View.GONE
            scanResults.view?.findViewById<ImageView>(R.id.errorIndicatorView)?.visibility = View.VISIBLE

            scanResults.dismissAfter(Constants.SCAN_ERROR_DIALOG_DURATION)
        }
    }

    companion object {
        /**
         * Argument key read in onCreateView to choose the workflow type.
         */
        const val CHECK_IN_OUT_WORKFLOW_KEY = "CheckInOutWorkflow"
    }
}
