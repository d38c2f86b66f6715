/*
 * Provides a base screen for barcode scanning that hosts a library ScannerFragment as a child,
 * forwards its read callbacks to abstract hooks for subclasses, and shows short-lived result
 * dialogs on top of it. The lifecycle runs in this order: onCreate registers for results from the
 * details screen, onCreateView adds or reuses the child scanner and sets up the Up button,
 * onViewCreated attaches the read listener, onResume starts the camera, and onDestroyView detaches
 * everything. At most one state dialog and one assign dialog are tracked at a time, and every show
 * method first dismisses both.
 */
package com.brimenex.inventorymanagement.barcode.scanner

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.commit
import androidx.fragment.app.setFragmentResultListener
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.assignment.AssignmentFragment
import com.brimenex.inventorymanagement.assignment.ScanMode
import com.brimenex.inventorymanagement.barcode.details.BarcodeDetails
import com.brimenex.inventorymanagement.barcode.details.BarcodeDetailsFragment
import com.brimenex.inventorymanagement.databinding.InventoryFragmentBinding
import com.brimenex.inventorymanagement.persistence.entities.BarcodeScan
import com.brimenex.inventorymanagement.scanner.ScanResultType
import com.brimenex.inventorymanagement.scanner.ScanResultsDialog
import com.brimenex.inventorymanagement.utils.Constants
import com.brimenex.inventorymanagement.utils.HtmlParser
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.velsatra.barcodescanlib.ScannerFragment
import com.velsatra.barcodescanlib.ScannerOptions
import com.velsatra.barcodescanlib.vindecoding.BarcodeImageInfo
import kotlin.time.DurationUnit
import kotlin.time.toDuration

abstract class BarcodeScannerFragment : Fragment() {

    /**
     * Assigned in onCreateView, so it must not be read before the view is created.
     */
    private lateinit var scannerFragment: ScannerFragment
    private var currentStateDialog: ScanResultsDialog? = null
    private var assignBarcodeDialog: ScanResultsDialog? = null

    /**
     * Adds no menu items and handles only the home/Up item by sending it to the back dispatcher;
     * returning false leaves other items to other handlers.
     */
    private val menuProvider: MenuProvider = object : MenuProvider {
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {}
        override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
            if (menuItem.itemId == android.R.id.home) {
                activity?.onBackPressedDispatcher?.onBackPressed()
                return true
            }
            return false
        }
    }

    /**
     * Drops the image info and passes only the barcode text or failure data to the abstract hooks.
     */
    private val barcodeReadListener = object : ScannerFragment.OnBarcodeFoundListener {
        override fun barcodeFound(barcode: String, barcodeImageInfo: BarcodeImageInfo?) {
            onBarcodeFound(barcode)
        }

        override fun barcodeReadFailure(failedData: String?, barcodeImageInfo: BarcodeImageInfo?) {
            onBarcodeFailure(failedData)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val binding = InventoryFragmentBinding.inflate(inflater, container, false)

        binding.helpTextView.text = getText(R.string.scan_barcode_text)

        // add the ScannerFragment as child fragment if it's not already added
        var scanner =
            childFragmentManager.findFragmentById(R.id.inventoryContainer) as? ScannerFragment
        childFragmentManager.commit {
            if (scanner == null) {
                scanner = ScannerFragment.newInstance(getScanOptions())
                add(R.id.inventoryContainer, scanner!!)
            }
        }

        scannerFragment = scanner!!

        // Bound to viewLifecycleOwner, so the provider is removed when the view is destroyed, in
        // addition to the explicit removal in onDestroyView.
        activity?.addMenuProvider(menuProvider, viewLifecycleOwner)

        val supportActionBar = (activity as? AppCompatActivity)?.supportActionBar

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getFragmentTitle()

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Attached only once the view exists and cleared in onDestroyView, so scan callbacks do
        // not reach this fragment while it has no view.
        scannerFragment.setOnBarcodeReadListener(barcodeReadListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered in onCreate, not with the view, so a result sent by BarcodeDetailsFragment is
        // delivered when this fragment comes back from the back stack after showBarcodeDetails
        // replaced it.
        setFragmentResultListener(BarcodeDetailsFragment.BARCODE_DETAILS_REQUEST_KEY) { _, bundle ->
            onBarcodeValidated(bundle)
        }
    }

    override fun onResume() {
        super.onResume()

        // Restarts the camera on every resume, for example when returning from the details or
        // assignment screen.
        startScanning()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        scannerFragment.setOnBarcodeReadListener(null)
        activity?.removeMenuProvider(menuProvider)

        dismissDialogs()
    }


    abstract fun getFragmentTitle() : CharSequence

    abstract fun getScanOptions(): ScannerOptions

    abstract fun onBarcodeFound(barcode: String)

    abstract fun onBarcodeFailure(message: String?)

    abstract fun onBarcodeValidated(bundle: Bundle)

    /**
     * The progress dialog has no timeout and stays until the next dismissDialogs call.
     */
    fun showBarcodeSearchingProgress(barcode: String) {
        dismissDialogs()

        val message =
            getString(R.string.barcode_search_progress_text, barcode)
        val resultsDialog = ScanResultsDialog.getInstance(ScanResultType.SEARCH_PROGRESS).apply {
            setTextForView(message, R.id.successTextView)
        }

        resultsDialog.show(requireActivity(), R.id.resultsContainer)

        currentStateDialog = resultsDialog
    }

    fun showAssignBarcodeDialog(text: String) {
        dismissDialogs()

        // Tracked apart from currentStateDialog. The assign action clears the scanner's data and
        // opens AssignmentFragment in SINGLE scan mode on the "Rescan" back-stack entry. If the
        // action is not tapped, the dialog closes after ASSIGN_BARCODE_MESSAGE_DURATION and
        // scanning restarts.
        assignBarcodeDialog = ScanResultsDialog.getInstance(ScanResultType.SCAN_FAILURE).apply {
            setTextForView(text, R.id.errorTextView)
            this.addAction(this@BarcodeScannerFragment.getText(R.string.inventory_scan_failure_action_assign)) { _, _ ->
                scannerFragment.clearData()
                val assignmentFragment = AssignmentFragment()
                val args = Bundle()
                args.putSerializable(AssignmentFragment.SCAN_MODE_ARG, ScanMode.SINGLE)
                assignmentFragment.arguments = args

                assignBarcodeDialog?.dismiss()
                parentFragmentManager.beginTransaction().replace(R.id.container, assignmentFragment)
                    .addToBackStack("Rescan")
                    .commit()
            }
        }
        assignBarcodeDialog?.show(requireActivity(), R.id.resultsContainer) {
            it.dismissAfter(Constants.ASSIGN_BARCODE_MESSAGE_DURATION) {
                startScanning()
            }
        }
    }

    fun startScanning() {
        scannerFragment.startCamera(getScanOptions())
    }

    fun showMessage(scan: BarcodeScan) {
        dismissDialogs()

        val resultsDialog = ScanResultsDialog.getInstance(ScanResultType.SCAN_COMPLETE).apply {
            // A non-null VIN takes priority over the raw barcode; the label "VIN" or "Barcode" is
            // passed as a format argument to the same string.
            if (scan.vin != null) {
                setTextForView(
                    this@BarcodeScannerFragment.getString(R.string.inventory_success_message, "VIN", scan.vin),
                    R.id.successTextView
                )
            } else {
                setTextForView(
                    this@BarcodeScannerFragment.getString(R.string.inventory_success_message, "Barcode", scan.barcode),
                    R.id.successTextView
                )
            }

        }
        resultsDialog.show(requireActivity(), R.id.resultsContainer) {
            // Closes after 3 seconds but, unlike the error and assign dialogs, does not restart
            // scanning.
            it.dismissAfter(3.toDuration(DurationUnit.SECONDS))
        }

        currentStateDialog = resultsDialog
    }


    fun showError(message: String) {
        dismissDialogs()

        // Reuses the SEARCH_PROGRESS layout. The show callback below then hides the spinner and
        // shows the error icon. The message goes through HtmlParser.doubleParse and only its plain
        // string form is displayed.
        val resultsDialog = ScanResultsDialog.getInstance(ScanResultType.SEARCH_PROGRESS).apply {
            setTextForView(HtmlParser.doubleParse(message).toString(), R.id.successTextView)
        }

        resultsDialog.apply {
            show(this@BarcodeScannerFragment.requireActivity(), R.id.resultsContainer) {
                it.view?.findViewById<CircularProgressIndicator>(R.id.circularProgressIndicator)?.visibility =
                    View.GONE
                it.view?.findViewById<ImageView>(R.id.errorIndicatorView)?.visibility = View.VISIBLE
                // The camera restarts only after the error dialog times out.
                it.dismissAfter(Constants.SCAN_ERROR_DIALOG_DURATION) {
                    startScanning()
                }
            }
        }

        currentStateDialog = resultsDialog
    }

    /**
     * Replaces the whole container instead of adding a dialog. The user's outcome comes back
     * through the result listener registered in onCreate and is passed to onBarcodeValidated.
     */
    fun showBarcodeDetails(barcodeDetails: BarcodeDetails) {
        dismissDialogs()

        val fragment = BarcodeDetailsFragment()
        fragment.arguments = bundleOf(BarcodeDetailsFragment.BARCODE_DETAILS_ARG to barcodeDetails)
        parentFragmentManager.commit {
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            replace(R.id.container, fragment, "BarcodeDetailsFragment")
            addToBackStack("BarcodeDetailsFragment")
        }
    }

    /**
     * Both references are nulled after dismissal, so later calls do not touch dialogs that are
     * already gone. When nothing is showing, the call does nothing.
     */
    fun dismissDialogs() {
        currentStateDialog?.dismiss()
        assignBarcodeDialog?.dismiss()

        currentStateDialog = null
        assignBarcodeDialog = null
    }
}
