/*
 * Bottom sheet that shows a scan's progress and then a timed success message, while a host
 * Listener chooses visibility and saves scans. updateInProgress is the entry point. It adds the
 * in-progress view once and refreshes its VIN line. When both VIN and barcode are present, it asks
 * the listener to save and swaps in the success view. Views are added to resultsContents on demand
 * and looked up again by id before inflating, so each appears at most once. The binding exists
 * only between onCreateView and onDestroyView, so updateInProgress must be called within that
 * window.
 */
package com.brimenex.inventorymanagement.assignment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.databinding.ScanResultsBinding
import com.brimenex.inventorymanagement.persistence.entities.BarcodeScan
import com.brimenex.inventorymanagement.utils.HtmlParser
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AssignmentDetailsDialog: BottomSheetDialogFragment() {
    private var _binding: ScanResultsBinding? = null
    private val binding get() = _binding!!

    var listener: Listener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ScanResultsBinding.inflate(inflater, container, false)
        // Applies the listener's visibility at once; if no listener is set yet, the sheet shows as
        // VISIBLE.
        updateViewState()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    fun updateInProgress(scan: BarcodeScan) {
        var inProgressContainer = binding.root.findViewById<ViewGroup>(R.id.inProgressContainer)

        if (inProgressContainer == null) {
            val inProgressView = LayoutInflater.from(requireContext()).inflate(
                R.layout.assignment_results_in_progress,
                binding.root,
                false
            )
            binding.resultsContents.addView(inProgressView)
            inProgressContainer = binding.root.findViewById<ViewGroup>(R.id.inProgressContainer)

            inProgressView.findViewById<Button>(R.id.rescanButton).setOnClickListener {
                MaterialAlertDialogBuilder(requireActivity())
                    .setTitle("Clear values and Re-Scan?")
                    .setMessage("This will clear the current values. Are you sure you want to do this?")
                    .setPositiveButton("Yes") { dialogInterface, _ ->
                        dialogInterface.dismiss()
                        // After the host clears its values, visibility is read again so the host
                        // can hide the sheet.
                        listener?.resetPressed()
                        updateViewState()
                    }
                    .setNegativeButton("Cancel") { dialogInterface, _ ->
                        dialogInterface.dismiss()
                    }
                    .setCancelable(false)
                    .show()
            }
        }

        inProgressContainer.findViewById<TextView>(R.id.vinValueTextView).text = getString(R.string.assignment_in_progress_vin, scan.vin)

        // VIN only: just refresh visibility and wait for the barcode. VIN and barcode: save and
        // show success for five seconds. No VIN: only the VIN text changes.
        if (scan.vin != null && scan.barcode == null) {
            updateViewState()
        } else if (scan.vin != null) {
            // If there is no listener or it returns null, the success view still appears, but its
            // text is left as inflated.
            val scanRecord = listener?.saveScan()
            replaceInProgressWithSuccess(scanRecord, dismissAfter = Duration.ofSeconds(5))
        }
    }

    private fun replaceInProgressWithSuccess(scan: BarcodeScan?, dismissAfter: Duration) {
        val inProgressContainer = binding.root.findViewById<ViewGroup>(R.id.inProgressContainer)
        if (inProgressContainer != null) {
            binding.resultsContents.removeView(inProgressContainer)
        }
        addSuccessContainer(scan)

        // Tied to the view lifecycle, so the delayed work is cancelled if the view is destroyed
        // before it runs, and the cleared binding is never read.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            delay(dismissAfter.toMillis())
            updateViewState()
            launch(Dispatchers.Main) {
                // The success view is captured now and removed 500 ms after visibility has been
                // refreshed.
                val container = binding.root.findViewById<ViewGroup>(R.id.resultsSuccessContainer)
                delay(500)
                binding.resultsContents.removeView(container)
            }
        }
    }

    private fun addSuccessContainer(scan: BarcodeScan?) {
        var successContainer = binding.root.findViewById<ViewGroup>(R.id.resultsSuccessContainer)

        if (successContainer == null) {
            val successView = LayoutInflater.from(requireContext()).inflate(
                R.layout.assignment_results_complete,
                binding.root,
                false
            )
            binding.resultsContents.addView(successView)
            successContainer = binding.root.findViewById(R.id.resultsSuccessContainer)
        }

        // A success result forces the sheet visible, even if the listener had hidden it.
        if (binding.root.visibility != View.VISIBLE) {
            binding.root.visibility = View.VISIBLE
        }

        val successTextView = successContainer.findViewById<TextView>(R.id.successTextView)

        if (scan != null) {
            successTextView.text = HtmlParser.htmlStyledText(
                context = requireContext(),
                htmlStringRes = R.string.assignment_success_message,
                scan.barcode,
                scan.vin
            )
        }
    }

    private fun updateViewState() {
        // Falls back to VISIBLE when no listener is attached.
        binding.root.visibility = listener?.requestedViewVisibility() ?: View.VISIBLE
    }

    /**
     * Host hooks: the visibility to apply, clearing values on rescan, and saving a completed scan.
     */
    interface Listener {
        fun requestedViewVisibility(): Int
        fun resetPressed()
        fun saveScan() : BarcodeScan?
    }

}
