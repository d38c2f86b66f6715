/*
 * Hosts a Compose template screen that draws whatever state TemplateViewModel publishes in
 * questionGroupState and passes form interactions straight back to the view model. Photo taps
 * navigate to an image-details screen, and results from that screen and from the add-image screen
 * return through fragment result listeners registered in onCreate. One-off events from eventsFlow
 * either close the template, showing a success banner and popping the back stack to the
 * entrypoint, or open the add-image screen. Back presses from the system and from the action bar
 * home item go to the view model first, and only an unconsumed press shows the exit dialog.
 */
package com.brimenex.inventorymanagement.template

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.livedata.observeAsState
import androidx.core.os.bundleOf
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.databinding.ComposeFragmentBinding
import com.brimenex.inventorymanagement.extensions.addOnBackPressedDispatcher
import com.brimenex.inventorymanagement.extensions.replaceWith
import com.brimenex.inventorymanagement.extensions.setContentWithStrategy
import com.brimenex.inventorymanagement.extensions.withActivityActionBar
import com.brimenex.inventorymanagement.navigation.NavigationIdentifiers
import com.brimenex.inventorymanagement.scanner.ScanResultType
import com.brimenex.inventorymanagement.scanner.ScanResultsDialog
import com.brimenex.inventorymanagement.template.images.AddImageFragment
import com.brimenex.inventorymanagement.template.images.TemplateImageDetailsFragment
import com.brimenex.inventorymanagement.template.model.Option
import com.brimenex.inventorymanagement.template.model.TemplateArguments
import com.brimenex.inventorymanagement.template.ui.TemplateScreen
import com.brimenex.inventorymanagement.theme.HubTheme
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.seconds

class TemplateFragment : Fragment() {

    /**
     * The view model is built by FACTORY and scoped to this fragment, so it outlives configuration
     * changes and keeps form state across them.
     */
    private val viewModel: TemplateViewModel by viewModels { TemplateViewModel.FACTORY }

    /**
     * The bundle is read again on every access, and a missing value throws, so the fragment has to
     * be created through newInstance.
     */
    private val args: TemplateArguments
        get() = requireArguments().getParcelableCompat<TemplateArguments>(TEMPLATE_ARG)
            ?: throw NullPointerException("please provide arguments for this template")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Listeners are set in onCreate so a result is delivered when this fragment comes back
        // from the screen that replaced it; a bundle without a result is ignored.
        setFragmentResultListener(TemplateImageDetailsFragment.REQUEST_KEY) { _, bundle ->
            bundle.getParcelableCompat<TemplateImageDetailsFragment.Result>(TemplateImageDetailsFragment.RESULT_KEY)
                ?.let { result -> viewModel.onImageDetailsClosed(result) }
        }

        setFragmentResultListener(AddImageFragment.REQUEST_KEY) { _, bundle ->
            bundle.getParcelableCompat<AddImageFragment.Result>(AddImageFragment.RESULT_KEY)
                ?.let { result -> viewModel.onAddImageClosed(result) }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = ComposeFragmentBinding.inflate(inflater, container, false).apply {
            composeView.setContentWithStrategy {
                HubTheme {
                    // observeAsState yields null until the LiveData holds a value, so nothing is
                    // drawn before the first state. Dropdown, date and radio selections all go to
                    // the same single-choice handler.
                    viewModel.questionGroupState.observeAsState().value?.let { state ->
                        TemplateScreen(
                            state = state,
                            onPrimaryButtonClick = viewModel::onPrimaryButtonClick,
                            onDropdownSearchableInputChanged = viewModel::onDropdownSearchableInputChanged,
                            onTextFieldTextChanged = viewModel::onTextFieldTextChanged,
                            onDropdownOptionSelected = viewModel::onSingleChoiceOptionSelected,
                            onDateSelected = viewModel::onSingleChoiceOptionSelected,
                            onRadioOptionSelected = viewModel::onSingleChoiceOptionSelected,
                            onCheckboxOptionSelected = viewModel::onMultiChoiceOptionSelected,
                            onCheckboxOptionDeselected = viewModel::onOptionDeselected,
                            onAddImageClicked = viewModel::onAddImageClicked,
                            onPhotoClicked = ::onPhotoClicked,
                            onTrashIconClicked = viewModel::removeImageOption
                        )
                    }
                }
            }
        }


        withActivityActionBar {
            setDisplayHomeAsUpEnabled(true)
            // The title comes from the template arguments and is set every time the view is
            // created.
            setTitle(args.screenTitle)
        }

        // The menu provider is bound to viewLifecycleOwner, so it is removed when this view is
        // destroyed and is not added twice.
        addMenu()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        addOnBackPressedDispatcher {
            onBackPressed()
        }

        // flowWithLifecycle with STARTED stops collection while the view is stopped, so dialogs
        // and navigation are not triggered from the background.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.eventsFlow
                .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                .collect { handleEvent(it) }
        }
    }

    private fun addMenu() {
        activity?.addMenuProvider(object : MenuProvider {
            // Nothing is inflated here; the provider exists only to intercept the home item.
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                // The home item is the up arrow enabled in onCreateView, and it goes through the
                // same back handling as the system back button.
                if (menuItem.itemId == android.R.id.home) {
                    onBackPressed()
                    return true
                }
                return false
            }
        }, viewLifecycleOwner)
    }

    private fun handleEvent(event: TemplateViewModel.Event) {
        when (event) {
            is TemplateViewModel.Event.CloseTemplate -> {
                // The banner is built before the pop because it reads args and needs an attached
                // context to resolve its string; it is shown in the activity's resultsContainer.
                showSuccessDialog()
                closeTemplate(event.entrypoint)
            }
            is TemplateViewModel.Event.AddImage -> addImage(event.imagesDir)
        }
    }

    private fun closeTemplate(entrypoint: NavigationIdentifiers) {
        // POP_BACK_STACK_INCLUSIVE also removes the entry named after the entrypoint, which
        // returns the user to the screen before it.
        parentFragmentManager.popBackStack(entrypoint.name, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    private fun onPhotoClicked(option: Option, options: List<Option>) {
        replaceWith(TemplateImageDetailsFragment.newInstance(option, options))
    }

    private fun addImage(imagesDir: String) {
        replaceWith(AddImageFragment.newInstance(imagesDir))
    }

    private fun showSuccessDialog() {
        ScanResultsDialog
            .getInstance(ScanResultType.MESSAGE_SUCCESS)
            .apply {
                // The stored format arguments are spread as varargs into the string resource.
                setTextForView(
                    this@TemplateFragment.getString(args.successMessage.resId, *args.successMessage.args.toTypedArray()),
                    R.id.successTextView
                )
            }
            .show(
                requireActivity(),
                R.id.resultsContainer
            ) { dialog ->
                dialog.dismissAfter(3.seconds)
            }
    }

    private fun onBackPressed() {
        if (!viewModel.onBackPressed()) {
            showExitTemplateDialog()
        }
    }

    /**
     * The dialog receives the scanned barcode and is shown in childFragmentManager under EXIT_TAG.
     */
    private fun showExitTemplateDialog() {
        ExitTemplateDialog
            .newInstance(
                args.exitDialogArguments,
                args.barcodeDetails.response.barcode
            )
            .apply {
                // The positive button leaves the whole template through closeTemplate; any other
                // button only closes the dialog.
                onClickListener = { which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        closeTemplate(args.entrypoint)
                    } else {
                        dismiss()
                    }
                }
            }
            .show(childFragmentManager, EXIT_TAG)
    }

    companion object {
        const val TEMPLATE_ARG = "TEMPLATE_ARG"
        const val EXIT_TAG = "EXIT_TAG"

        /**
         * The arguments are stored under TEMPLATE_ARG, the key that the args getter reads.
         */
        fun newInstance(arguments: TemplateArguments): TemplateFragment {
            return TemplateFragment().apply {
                this.arguments = bundleOf(
                    TEMPLATE_ARG to arguments
                )
            }
        }
    }

}

// Uses the typed getter on API 33+ and falls back to a checked cast on older versions.
@Suppress("DEPRECATION")
private inline fun <reified T : Parcelable> Bundle.getParcelableCompat(key: String): T? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getParcelable(key, T::class.java)
    } else {
        // as? returns null instead of throwing when the stored value is of a different type.
        getParcelable<Parcelable>(key) as? T
    }
