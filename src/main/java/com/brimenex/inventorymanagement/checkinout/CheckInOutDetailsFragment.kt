/*
 * Shows a scanned item's details during a check-in or check-out and collects a reason before the
 * workflow is completed. onCreateView takes CheckInOutModel from an application-wide store,
 * registers the back and menu handlers against the view lifecycle, fills the views from
 * model.results and embeds a reasons child fragment. Selections coming from that child are written
 * into the model and decide whether the complete button is enabled. Tapping the button calls
 * completeWorkflow, and once workflowComplete turns true a timed results dialog is shown and the
 * back stack is popped to the workflow's entry screen. Back presses must first pass a confirmation
 * dialog.
 */
package com.brimenex.inventorymanagement.checkinout

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.checkinout.models.CheckInOutReasons
import com.brimenex.inventorymanagement.components.ui.ChickenTestDialog
import com.brimenex.inventorymanagement.databinding.CheckInOutDetailsFragmentBinding
import com.brimenex.inventorymanagement.navigation.NavigationIdentifiers
import com.brimenex.inventorymanagement.scanner.ScanResultType
import com.brimenex.inventorymanagement.scanner.ScanResultsDialog
import com.brimenex.inventorymanagement.utils.HtmlParser
import com.brimenex.inventorymanagement.workflow.WorkflowType
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class CheckInOutDetailsFragment: Fragment() {
    /**
     * Assigned in onCreateView; the back handler and every helper read it, so they can only run
     * after the view has been created.
     */
    private lateinit var model: CheckInOutModel

    private val menuProvider = object: MenuProvider {
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) = Unit

        override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
            return when (menuItem.itemId) {
                // The toolbar home arrow goes through the back dispatcher, so it gets the same
                // confirmation dialog as the system back button.
                android.R.id.home -> {
                    activity?.onBackPressedDispatcher?.onBackPressed()
                    true
                }

                else -> false
            }
        }
    }

    /**
     * Enabled from construction; because it is registered with viewLifecycleOwner, it only
     * intercepts back presses while this fragment's view exists.
     */
    private val onBackPressedHandler = object: OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            val display = toDisplay(model.workflow)

            ChickenTestDialog
                .newInstance(
                    options = ChickenTestDialog.Options(
                        title = "Exit $display",
                        details = "Are you sure you want to cancel the current ${display.lowercase()}?",
                        positiveButtonText = "Yes",
                        negativeButtonText = "No"
                    )
                )
                .apply {
                    setOnClickListener { isPositive ->
                        if (isPositive) {
                            dismiss()

                            // Disable pressed handler and then forward press
                            remove()
                            // This callback is removed before the press is forwarded, so the
                            // dispatcher passes the forwarded press to the next handler instead of
                            // reopening this dialog.
                            this@CheckInOutDetailsFragment.parentFragmentManager.popBackStack()

                            this@CheckInOutDetailsFragment.activity?.onBackPressedDispatcher?.onBackPressed()

                        } else {
                            dismiss()
                        }
                    }

                }.show(parentFragmentManager, null)
        }
    }

    /**********************************************************************************************
     * View Binding
     **********************************************************************************************/

    private var _binding: CheckInOutDetailsFragmentBinding? = null

    /**
     * Throws IllegalStateException if used before onCreateView assigns _binding or after
     * onDestroyView clears it.
     */
    private val binding get() = checkNotNull(_binding)

    /**********************************************************************************************
     * Lifecycle
     **********************************************************************************************/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Clears only this fragment's own ViewModelStore; the model lives in
        // CheckInOutViewModelStore, so it is not affected.
        viewModelStore.clear()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val application = requireActivity().application
        // The store comes from the application, so ViewModelProvider returns the CheckInOutModel
        // already held there, if there is one, and the model outlives this fragment.
        val viewModelStore = CheckInOutViewModelStore.getInstance(application)
        val factory = viewModelStore.factory
        model = ViewModelProvider(viewModelStore, factory)[CheckInOutModel::class.java]

        _binding = CheckInOutDetailsFragmentBinding.inflate(inflater, container, false)

        // Fragment setup
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, onBackPressedHandler)
        // The menu provider is active only while the view lifecycle is at least RESUMED, and it is
        // dropped when the view is destroyed.
        activity?.addMenuProvider(menuProvider, viewLifecycleOwner, Lifecycle.State.RESUMED)

        // Both helpers go through binding, so they must run after _binding is assigned above.
        setupView()
        setupBindings()

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Releases the view references; any binding access after this throws.
        _binding = null
    }

    /**********************************************************************************************
     * Helpers
     **********************************************************************************************/

    private fun setupView() {
        // If results has no value or holds a failure, the method returns early, so the views keep
        // their layout defaults and no reasons fragment is added.
        val response = model.results.value?.getOrNull() ?: return
        val workflow = model.workflow
        // Any workflow other than DEPARTURE, not just ARRIVAL, is labelled "Arriving".
        val direction = if (workflow == WorkflowType.DEPARTURE) "Departing" else "Arriving"

        binding.workflowTitleTextView.text =
            getString(R.string.check_in_out_workflow_static_text, direction)

        binding.barcodeTextView.text =
            getString(R.string.check_in_out_barcode_text, response.barcode)

        // A null VIN shows as an empty string.
        binding.vinTextView.text = response.vin?.uppercase() ?: ""

        binding.BLsTextView.text = response.blsDisplayText

        // toDisplay returns "" for workflows other than arrival and departure, so the formatted
        // text then has an empty workflow word.
        binding.staticSelectReasonTextView.text = HtmlParser.simpleParse(
            getString(R.string.check_in_out_static_reason_text, toDisplay(model.workflow).lowercase())
        )

        buildReasonsFragment(
            CheckInOutReasons(
                ruleMessage = response.message,
                options = response.reasons
            )
        )

        binding.completeCheckInOutButton.text =
            getString(R.string.check_in_out_complete_button_text, toDisplay(model.workflow).lowercase())
    }

    private fun setupBindings() {
        binding.completeCheckInOutButton.setOnClickListener {
            model.completeWorkflow()
        }

        model.workflowComplete.observe(viewLifecycleOwner) { isComplete ->
            if (isComplete) {
                showResultsDialog()
            }
        }
    }

    private fun buildReasonsFragment(reasons: CheckInOutReasons) {
        binding.checkInOutReasonsContainer.visibility = View.VISIBLE

        // A reasons fragment kept by the child manager (the view was recreated) is bound again
        // instead of adding a second one.
        val restored = childFragmentManager.findFragmentById(binding.checkInOutReasonsContainer.id) as? CheckInOutReasonsFragment
        val fragment = restored ?: CheckInOutReasonsFragment()
        val transaction = childFragmentManager.beginTransaction()
        if (restored == null) transaction.add(binding.checkInOutReasonsContainer.id, fragment)
        // commitNow attaches the fragment synchronously, so it exists before bindReasons and the
        // observers below use it.
        transaction.commitNow()
        fragment.bindReasons(reasons)
        // Repeated emissions of the current reason are ignored. A new top-level reason clears the
        // sub reason, because the old sub reason belongs to the previously chosen reason.
        fragment.selection.observe(viewLifecycleOwner) { reason ->
            if (model.selectedReason == reason) {
                return@observe
            }

            model.selectedReason = reason
            model.selectedSubReason = null
            updateCompleteButtonState()
        }
        fragment.subSelection.observe(viewLifecycleOwner) { reason ->
            if (model.selectedSubReason == reason) {
                return@observe
            }

            model.selectedSubReason = reason
            updateCompleteButtonState()
        }
        fragment.subReasonsAdded.observe(viewLifecycleOwner) { subReasonsAdded ->
            val rect = Rect()
            // The drawing rect is the visible area in scroll coordinates. With scrollY 0 and a
            // height of 800, rect.bottom is 800, so the view scrolls down one screen when sub
            // reasons appear and returns to the top otherwise.
            binding.checkinOutScrollView.getDrawingRect(rect)
            binding.checkinOutScrollView.smoothScrollTo(
                0,
                if (subReasonsAdded) rect.bottom else 0
            )
        }
    }

    private fun updateCompleteButtonState() {
        val selectedReason = model.selectedReason

        // Reasons with sub reasons also need a selected sub reason
        binding.completeCheckInOutButton.isEnabled = if (selectedReason != null) {
            if (!selectedReason.subReasons.isNullOrEmpty()) {
                model.selectedSubReason != null
            } else {
                binding.completeCheckInOutButton.isEnabled = true
                true
            }
        } else {
            false
        }
    }

    private fun showResultsDialog() {
        val dialog = ScanResultsDialog.getInstance(ScanResultType.CHECK_IN_OUT_COMPLETE)
        // When no reason is selected, the text falls back to "Service".
        dialog.setTextForView(
            getString(
                R.string.check_in_out_complete_text,
                /* barcode = */ model.getBarcode(),
                /* direction = */ toSuccess(model.workflow),
                /* reason = */ model.selectedReason?.reason ?: "Service",
            ),
            R.id.successTextView
        )

        // The dialog is shown in the activity's resultsContainer and dismisses itself after six
        // seconds.
        dialog.show(requireActivity(), R.id.resultsContainer) {
            it.dismissAfter(6.toDuration(DurationUnit.SECONDS))
        }

        // Pops inclusively up to the entry named for the workflow, which removes that entry screen
        // and everything above it, including this fragment. The when has no else branch, so any
        // new WorkflowType value needs its own branch here.
        parentFragmentManager.popBackStack(
            when (model.workflow) {
                WorkflowType.ARRIVAL -> NavigationIdentifiers.Arrival.name
                WorkflowType.DEPARTURE -> NavigationIdentifiers.Departure.name
                WorkflowType.INVENTORY -> NavigationIdentifiers.InventoryScan.name
                WorkflowType.EXERCISE -> NavigationIdentifiers.Exercise.name
                WorkflowType.BATTERY_CHECK -> NavigationIdentifiers.BatteryCheck.name
                WorkflowType.BATTERY_CHARGE -> NavigationIdentifiers.BatteryCharge.name
            },
            FragmentManager.POP_BACK_STACK_INCLUSIVE
        )
    }

    /**
     * Only arrival and departure have labels; other workflows get "", which makes the back dialog
     * title just "Exit ".
     */
    private fun toDisplay(workflow: WorkflowType) = when (workflow) {
        WorkflowType.ARRIVAL -> "Arrival"
        WorkflowType.DEPARTURE -> "Departure"
        else -> ""
    }

    /**
     * Gives the verb used in the completion text; workflows other than arrival and departure get
     * "".
     */
    private fun toSuccess(workflow: WorkflowType) = when (workflow) {
        WorkflowType.ARRIVAL -> "arrived"
        WorkflowType.DEPARTURE -> "departed"
        else -> ""
    }
}
