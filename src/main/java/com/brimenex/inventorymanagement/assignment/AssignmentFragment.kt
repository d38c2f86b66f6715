/*
 * Hosts a barcode scanner as a child fragment and puts an AssignmentDetailsDialog in the parent's
 * resultsContainer, then routes each scanned or typed value into AssignmentModel. A decoded
 * barcode first goes to a VerifyDialog: confirming hands it to the model, and declining restarts
 * the camera unless the model is complete. A read failure logs an event and shows a failure panel,
 * which for VINs offers manual entry. Events from the model's VIN decoder flow show progress and
 * failure panels, and a repeated failure lets the user skip. Back presses during a scan show an
 * exit prompt, and in SINGLE mode a save closes the screen after three seconds.
 */
package com.brimenex.inventorymanagement.assignment

import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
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
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.databinding.AssignmentFragmentBinding
import com.brimenex.inventorymanagement.extensions.getSerialized
import com.brimenex.inventorymanagement.logging.EventLogType
import com.brimenex.inventorymanagement.main.AppSession
import com.brimenex.inventorymanagement.manual.ManualEntryDialog
import com.brimenex.inventorymanagement.manual.ManualEntryOptions
import com.brimenex.inventorymanagement.persistence.entities.BarcodeScan
import com.brimenex.inventorymanagement.scanner.ScanResultType
import com.brimenex.inventorymanagement.scanner.ScanResultsDialog
import com.brimenex.inventorymanagement.scanner.vindecoding.VerifyDialog
import com.brimenex.inventorymanagement.utils.Constants
import com.brimenex.inventorymanagement.utils.HtmlParser
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.velsatra.barcodescanlib.ScannerFragment
import com.velsatra.barcodescanlib.decoding.AcceptableCharacters
import com.velsatra.barcodescanlib.vindecoding.BarcodeImageInfo
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * This fragment holds a ScannerFragment along with a details fragment.
 */
class AssignmentFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so binding throws if it is read outside
     * that window.
     */
    private var _binding: AssignmentFragmentBinding? = null
    /**
     * Assigned in onCreateView, either to the existing child at assignmentContainer or to a newly
     * added one; onDestroy reads it, so onCreateView must have run first.
     */
    private lateinit var scannerFragment: ScannerFragment
    /**
     * Set when the failure panel is shown and reset after a save, and passed along with manual
     * entries so the model knows a failed scan came before the typed value.
     */
    private var scanErrorWasShown = false

    /**
     * Holds the last VIN decoder panel so that each new event can dismiss it before showing its
     * own.
     */
    private var currentVinDecoderDialog: ScanResultsDialog? = null
    private lateinit var detailsFragment: AssignmentDetailsDialog
    private val viewModel: AssignmentModel by viewModels { AssignmentModel.FACTORY }
    /**
     * Defaults to CONTINUOUS and is replaced in onCreate when SCAN_MODE_ARG is present; SINGLE
     * makes a save pop the back stack.
     */
    private var scanMode: ScanMode = ScanMode.CONTINUOUS
    private var scanFailureDialog: ScanResultsDialog? = null

    companion object {
        /**
         * Key under which callers put a serialized ScanMode in the fragment arguments.
         */
        const val SCAN_MODE_ARG = "ScanMode"
        private const val VERIFY_TAG = "DialogVerify"
    }

    /**
     * True while the model holds an in-progress scan; back presses then show the exit prompt
     * instead of leaving.
     */
    private val isStillScanning: Boolean
        get() = viewModel.scan.value != null

    /**
     * onCreateMenu adds nothing. The home/Up item is forwarded to the back dispatcher so it goes
     * through onBackPressedHandler like a hardware back press.
     */
    private val menuProvider: MenuProvider = object : MenuProvider {
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) = Unit

        override fun onMenuItemSelected(menuItem: MenuItem): Boolean = when (menuItem.itemId) {
            android.R.id.home -> {
                activity?.onBackPressedDispatcher?.onBackPressed()
                true
            }
            else -> false
        }
    }

    /**
     * Registered enabled in onCreate. With no scan in progress it removes itself before
     * re-dispatching; otherwise the dispatcher would call this same callback again and never
     * navigate back.
     */
    private val onBackPressedHandler = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (isStillScanning) {
                showExitPrompt()
            } else {
                this.remove()
                activity?.onBackPressedDispatcher?.onBackPressed()
            }
        }
    }

    private val binding get() = _binding!!

    private val barcodeReadListener =
        object : ScannerFragment.OnBarcodeFoundListener {
            // Every decoded barcode is confirmed by the user before it reaches the model, and the
            // dialog title depends on whether the current operation is VIN.
            override fun barcodeFound(barcode: String, barcodeImageInfo: BarcodeImageInfo?) {
                val titleText =
                    if (viewModel.scanOperation == ScanOperation.VIN) "Scanned VIN" else "Scanned Barcode"
                val dialog = VerifyDialog.newInstance(titleText, barcode).apply {
                    setOnClickListener { which ->
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            viewModel.setBarcodeForCurrentOperation(
                                newValue = barcode,
                                barcodeImageInfo = barcodeImageInfo
                            )
                        } else if (!viewModel.isComplete()) {
                            // Any button other than positive resumes the camera, but not once the
                            // model reports it is complete.
                            startScanning()
                        }
                    }
                }
                dialog.show(childFragmentManager, VERIFY_TAG)
            }

            // Logs the failed read with whatever raw data and image info the scanner gave, either
            // of which may be null, and then shows the failure panel.
            override fun barcodeReadFailure(failedData: String?, barcodeImageInfo: BarcodeImageInfo?) {
                viewModel.logEvent(
                    EventLogType.SCAN_FAILURE,
                    readData = failedData,
                    barcodeImageInfo = barcodeImageInfo
                )

                showErrorDialog()
            }
        }

    private val manualEntryPressed =
        View.OnClickListener {
            // Pausing first keeps new barcodes from arriving while the user types.
            this.pauseCamera()

            val manualEntryDialog = ManualEntryDialog()

            if (viewModel.scanOperation == ScanOperation.VIN) {
                // VIN entry must be exactly 17 characters from the VIN set and gets a styled hint.
                // Any other operation takes 8 to 10 digits with a numeric keyboard.
                manualEntryDialog.setOptions(ManualEntryOptions(17, 17, AcceptableCharacters.VIN))
                manualEntryDialog.setHintText(
                    HtmlParser.htmlStyledText(
                        requireActivity(),
                        R.string.manual_hint_text_vin
                    )
                )
            } else {
                manualEntryDialog.setOptions(ManualEntryOptions(8, 10, AcceptableCharacters.NUMBERS))
                manualEntryDialog.setInputType(InputType.TYPE_CLASS_NUMBER)
            }

            manualEntryDialog.setOnActionListener(confirmListener)
            // Shown in parentFragmentManager, unlike the verify and exit dialogs, which use
            // childFragmentManager.
            manualEntryDialog.show(parentFragmentManager, "Dialog")
        }

    private val confirmListener =
        object : ManualEntryDialog.OnActionListener {
            override fun onCancel() {
                this@AssignmentFragment.startScanning()
            }

            override fun onConfirm(value: String) {
                // Passes the typed value with the flag true and the current scanErrorWasShown, so
                // the model receives both.
                viewModel.setBarcodeForCurrentOperation(value, true, scanErrorWasShown)
            }
        }

    private val detailsFragmentListener =
        object : AssignmentDetailsDialog.Listener {
            override fun resetPressed() {
                viewModel.clear()
            }

            // Saves through the model and clears scanErrorWasShown for the next scan. In SINGLE
            // mode it waits three seconds on IO and then pops the parent back stack on Main; the
            // coroutine is tied to the view lifecycle, so destroying the view first cancels the
            // pop.
            override fun saveScan(): BarcodeScan? {
                val scan = viewModel.save()

                if (scanMode == ScanMode.SINGLE) {
                    viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                        delay(3.seconds)

                        launch(Dispatchers.Main) {
                            parentFragmentManager.popBackStack()
                        }
                    }
                }

                scanErrorWasShown = false

                return scan
            }

            override fun requestedViewVisibility(): Int {
                // The details view asks for visibility only while the model has a scan.
                return if (viewModel.scan.value != null) View.VISIBLE else View.GONE
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Binding the callback to this fragment's lifecycle lets the dispatcher drop it when the
        // fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackPressedHandler)

        arguments?.getSerialized(SCAN_MODE_ARG, ScanMode::class.java)?.let {
            scanMode = it
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = AssignmentFragmentBinding.inflate(inflater, container, false)

        // Existing fragments are looked up first so that recreation does not add duplicates. The
        // scanner is a child fragment, while the details dialog sits in the parent's
        // resultsContainer.
        val scanFragment =
            childFragmentManager.findFragmentById(R.id.assignmentContainer) as? ScannerFragment
        val resultsFragment =
            parentFragmentManager.findFragmentById(R.id.resultsContainer) as? AssignmentDetailsDialog

        val transaction = childFragmentManager.beginTransaction()

        if (scanFragment == null) {
            val newScanFragment = ScannerFragment.newInstance(viewModel.scannerOptions)

            transaction.add(R.id.assignmentContainer, newScanFragment)

            scannerFragment = newScanFragment
        } else {
            scannerFragment = scanFragment
        }

        val details = if (resultsFragment == null) {
            val newResultsFragment = AssignmentDetailsDialog()
            // This add uses the asynchronous commit(), so the dialog may not be attached yet when
            // its listener is set below; the listener is set on the object either way.
            parentFragmentManager.beginTransaction().add(R.id.resultsContainer, newResultsFragment).commit()

            newResultsFragment
        } else {
            resultsFragment
        }

        // commitNow attaches the scanner synchronously, so it exists before setupBindings
        // registers its read listener in onViewCreated.
        transaction.commitNow()
        details.listener = detailsFragmentListener

        detailsFragment = details

        setupMenu()

        (activity as? AppCompatActivity)?.supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setTitle(getString(R.string.assignment_title))
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Only the binding reference is dropped here; listeners, dialogs and callbacks are cleaned
        // up in onDestroy.
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()

        // Dismisses any open panels, detaches and dismisses the details dialog, unhooks the
        // scanner listener, and removes the back callback and the menu provider.
        scanFailureDialog?.dismiss()
        currentVinDecoderDialog?.dismiss()

        detailsFragment.listener = null
        detailsFragment.dismiss()

        scannerFragment.setOnBarcodeReadListener(null)
        onBackPressedHandler.remove()

        activity?.removeMenuProvider(menuProvider)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setupBindings relies on scannerFragment and detailsFragment, which onCreateView
        // assigned.
        setupBindings()
        updateUI()
    }

    private fun setupMenu() {
        // Tied to viewLifecycleOwner, so the provider goes away with the view as well as in
        // onDestroy.
        activity?.addMenuProvider(menuProvider, viewLifecycleOwner)
    }

    private fun setupBindings() {
        binding.manualEntryButton.setOnClickListener(manualEntryPressed)

        // The mode must reach the model before updateUI reads scanOperation.
        viewModel.updateScanTypeForMode(scanMode)
        viewModel.appSession = AppSession.withInstance(requireActivity())
        // Only a true value restarts the camera, and false is ignored.
        viewModel.restartCamera.observe(viewLifecycleOwner) { restartCamera ->
            if (restartCamera) {
                startScanning()
            }
        }

        // Collected in the fragment's lifecycleScope but only while at least STARTED, so events
        // stop while the fragment is in the background.
        lifecycleScope.launch {
            viewModel.vinDecoderEventsFlow
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .collect(this@AssignmentFragment::handleVinDecoderEvent)
        }

        viewModel.scan.observe(viewLifecycleOwner) { scan ->
            if (scan != null) {
                detailsFragment.updateInProgress(scan)
            }
        }

        scannerFragment.setOnBarcodeReadListener(barcodeReadListener)
    }

    internal fun handleVinDecoderEvent(event: AssignmentModel.Event) {
        // Every event first dismisses the current decoder panel, so HideProgress needs no other
        // handling.
        currentVinDecoderDialog?.dismiss()

        when (event) {
            is AssignmentModel.Event.ShowFail -> {
                // An attempt below 2, such as 0 or 1, offers a rescan; 2 or more offers a skip
                // through onLastAttemptVinSkip. Both panels close after
                // ASSIGN_BARCODE_MESSAGE_DURATION and then run the same action as their button.
                if (event.attempt < 2) {
                    val vinDecoderFailDialog = ScanResultsDialog.getInstance(ScanResultType.SCAN_FAILURE).apply {
                        setTextForView(R.string.vin_decoder_failed_first_attempt, R.id.errorTextView)

                        val actionTitle = this@AssignmentFragment.getString(R.string.assignment_rescan_button_title)
                        addAction(actionTitle) { dialog, _ ->
                            dialog.dismiss()
                            startScanning()
                        }
                    }

                    vinDecoderFailDialog.show(requireActivity(), R.id.resultsContainer) { dialog ->
                        currentVinDecoderDialog = dialog
                        dialog.dismissAfter(Constants.ASSIGN_BARCODE_MESSAGE_DURATION) {
                            startScanning()
                        }
                    }
                } else {
                    val vinDecoderLastAttemptDialog =
                        ScanResultsDialog.getInstance(ScanResultType.SCAN_FAILURE).apply {
                            setTextForView(R.string.vin_decoder_failed_second_attempt, R.id.errorTextView)

                            val actionTitle =
                                this@AssignmentFragment.getString(R.string.vin_decoder_failed_second_attempt_action)
                            addAction(actionTitle) { dialog, _ ->
                                dialog.dismiss()
                                viewModel.onLastAttemptVinSkip(event.vin, event.isManual)
                            }
                        }

                    vinDecoderLastAttemptDialog.show(requireActivity(), R.id.resultsContainer) { dialog ->
                        currentVinDecoderDialog = dialog
                        dialog.dismissAfter(Constants.ASSIGN_BARCODE_MESSAGE_DURATION) {
                            // The timeout skips just as the button does, so the flow goes on
                            // without user input.
                            viewModel.onLastAttemptVinSkip(event.vin, event.isManual)
                        }
                    }
                }
            }
            is AssignmentModel.Event.HideProgress -> {}
            is AssignmentModel.Event.ShowProgress -> {
                val vinDecoderProgressDialog = ScanResultsDialog.getInstance(ScanResultType.SEARCH_PROGRESS).apply {
                    val progressMessage =
                        this@AssignmentFragment.getString(R.string.vin_decoder_progress_message, event.vin)
                    setTextForView(progressMessage, R.id.successTextView)
                }

                vinDecoderProgressDialog.show(requireActivity(), R.id.resultsContainer) { dialog ->
                    currentVinDecoderDialog = dialog

                    // After showing, the progress panel makes its spinner visible and hides the
                    // error icon in the shown view.
                    dialog.view?.findViewById<CircularProgressIndicator>(R.id.circularProgressIndicator)
                        ?.visibility = View.VISIBLE
                    dialog.view?.findViewById<ImageView>(R.id.errorIndicatorView)?.visibility = View.GONE
                }
            }
        }
    }

    private fun pauseCamera() {
        scannerFragment.pauseScan()
    }

    private fun startScanning() {
        // Dismisses any failure panel, refreshes location, restarts the camera with the current
        // options and refreshes the guide text, since the operation may have changed.
        scanFailureDialog?.dismiss()

        viewModel.refreshLocation()
        scannerFragment.startCamera(viewModel.scannerOptions)
        updateUI()
    }

    private fun updateUI() {
        // The when covers both ScanOperation values, and manual entry is offered only during VIN.
        val guideText = when (viewModel.scanOperation) {
            ScanOperation.VIN -> {
                binding.manualEntryButton.visibility = View.VISIBLE

                R.string.assignment_guide_vin
            }
            ScanOperation.STICKER -> {
                binding.manualEntryButton.visibility = View.GONE

                R.string.assignment_guide_barcode
            }
        }

        binding.helpTextView.text = getText(guideText)
    }

    private fun showExitPrompt() {
        // Passes the in-progress VIN, which may be null. On the negative button the back callback
        // is removed before re-dispatching, so the press navigates instead of reopening this
        // prompt; other buttons keep the user on screen.
        val exitDialog = AssignmentChickenDialog.getInstance(viewModel.scan.value?.vin).apply {
            setOnClickListener { which ->
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    onBackPressedHandler.remove()
                    this@AssignmentFragment.activity?.onBackPressedDispatcher?.onBackPressed()
                }
            }
        }

        exitDialog.show(childFragmentManager, null)
    }

    private fun showErrorDialog() {
        // Hides the details view so that the failure panel in the same resultsContainer can be
        // seen.
        if (detailsFragment.isVisible) {
            detailsFragment.view?.visibility = View.GONE
        }

        scanFailureDialog = ScanResultsDialog.getInstance(ScanResultType.SCAN_FAILURE).apply {
            val errorTextRes = when (viewModel.scanOperation) {
                ScanOperation.VIN -> {
                    // Only VIN failures get a manual action. It reuses manualEntryPressed, so it
                    // also pauses the camera.
                    addAction("Type in VIN") { dialog, _ ->
                        dialog.dismiss()
                        manualEntryPressed.onClick(binding.manualEntryButton)
                    }

                    R.string.assign_vin_scan_failure_text
                }
                ScanOperation.STICKER -> R.string.barcode_scan_failure_text
            }

            setTextForView(errorTextRes, R.id.errorTextView)
        }

        scanFailureDialog?.show(requireActivity(), R.id.resultsContainer)

        // Set after the panel is shown, so a manual value confirmed later is reported as following
        // a scan error.
        scanErrorWasShown = true
    }
}
