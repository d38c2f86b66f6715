/*
 * Shows the details of a scanned barcode and reports the user's choice to whoever opened it. The
 * caller puts a BarcodeDetails into the arguments under BARCODE_DETAILS_ARG. setupView then fills
 * the labels and wires the two buttons. Each way out (the primary button, the secondary button,
 * the toolbar home item or system back) goes through closeWithResult. closeWithResult posts a
 * BarcodeDetailsResult under BARCODE_DETAILS_REQUEST_KEY and pops this fragment off the back
 * stack.
 */
package com.brimenex.inventorymanagement.barcode.details

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.Lifecycle
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.databinding.BarcodeDetailsFragmentBinding
import kotlinx.parcelize.Parcelize

class BarcodeDetailsFragment : Fragment() {
    companion object {
        const val BARCODE_DETAILS_ARG = "BARCODE_DETAILS_ARG"
        const val BARCODE_DETAILS_REQUEST_KEY = "BARCODE_DETAILS_REQUEST_KEY"
        const val BARCODE_DETAILS_ACTION_ARG = "BARCODE_DETAILS_ACTION_ARG"
    }

    private var _binding: BarcodeDetailsFragmentBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView. Reading it outside that window throws
     * because _binding is null.
     */
    private val binding get() = _binding!!

    private val menuProvider = object : MenuProvider {
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        }

        // Only the toolbar home/up item is handled, and it counts as a cancel. Returning false
        // lets other providers handle any other item.
        override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
            return when (menuItem.itemId) {
                android.R.id.home -> {
                    closeWithResult(BarcodeDetailsResult.Cancel)
                    true
                }

                else -> false
            }
        }
    }

    private val onBackPressedHandler = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            closeWithResult(BarcodeDetailsResult.Cancel)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = BarcodeDetailsFragmentBinding.inflate(inflater, container, false)

        // Both registrations are tied to viewLifecycleOwner, so they are removed when the view is
        // destroyed. The menu provider only acts while the view is at least RESUMED.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, onBackPressedHandler)
        activity?.addMenuProvider(menuProvider, viewLifecycleOwner, Lifecycle.State.RESUMED)
        setupView()

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun setupView() {
        arguments?.let { bundle ->
            // The typed getParcelable overload is only available from Tiramisu on
            val barcodeDetailsArgument = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelable(BARCODE_DETAILS_ARG, BarcodeDetails::class.java)
            } else {
                // If the argument is missing or of another type, the safe cast yields null. In
                // that case nothing is bound and the buttons get no click listeners.
                @Suppress("DEPRECATION") bundle.getParcelable(BARCODE_DETAILS_ARG) as? BarcodeDetails
            }

            barcodeDetailsArgument?.let { barcodeDetails ->
                val response = barcodeDetails.response

                binding.workflowTitleTextView.text = barcodeDetails.title
                binding.barcodeTextView.text = getString(
                    R.string.check_in_out_barcode_text,
                    response.barcode
                )

                // A null VIN shows as empty text. Any other VIN is shown in upper case.
                binding.vinTextView.text = response.vin?.uppercase() ?: ""
                binding.BLsTextView.text = response.blsDisplayText

                val makeModel =
                    (response.make ?: "") + " " + (response.model ?: "")

                // The make/model label is hidden when both parts are null or blank. For example,
                // make "Ford" with a null model gives "Ford ", which is not blank, so the label
                // stays visible. Both null gives " ", which is blank, so the label is hidden.
                binding.staticMakeModelTextView.isVisible = makeModel.isNotBlank()
                binding.makeModelTextView.text = makeModel
                binding.primaryButton.text = barcodeDetails.primaryButtonText
                binding.secondaryButton.text = barcodeDetails.secondaryButtonText

                binding.primaryButton.setOnClickListener {
                    // Only a confirm carries data back, which is the same BarcodeDetails the
                    // screen was opened with.
                    closeWithResult(BarcodeDetailsResult.Confirm(barcodeDetails))
                }
                binding.secondaryButton.setOnClickListener {
                    closeWithResult(BarcodeDetailsResult.Cancel)
                }
            }
        }
    }

    private fun closeWithResult(result: BarcodeDetailsResult) {
        // The result is stored on the parent fragment manager before the pop. This lets a listener
        // registered there under the request key receive it once it is started again.
        setFragmentResult(BARCODE_DETAILS_REQUEST_KEY, bundleOf(BARCODE_DETAILS_ACTION_ARG to result))
        parentFragmentManager.popBackStack()
    }

    /**
     * It must be Parcelable so it can be placed in the result Bundle.
     */
    sealed class BarcodeDetailsResult : Parcelable {
        @Parcelize
        class Confirm(val barcodeDetails: BarcodeDetails) : BarcodeDetailsResult()

        @Parcelize
        data object Cancel : BarcodeDetailsResult()
    }
}
