/*
 * Hosts a Compose screen that pages through template images, backed by
 * TemplateImageDetailsViewModel. The view model's state LiveData drives the composable, and user
 * actions (page changes, the delete menu item, the up arrow and hardware back) are forwarded to
 * the view model. The view model replies through eventsFlow. A Close event becomes a fragment
 * result under REQUEST_KEY that carries the removed options, and the fragment then pops itself off
 * the back stack. newInstance packs the selected option and the full option list into the
 * arguments.
 */
package com.brimenex.inventorymanagement.template.images

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.annotation.VisibleForTesting
import androidx.compose.runtime.livedata.observeAsState
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.os.bundleOf
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope

import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.databinding.ComposeFragmentBinding
import com.brimenex.inventorymanagement.extensions.addOnBackPressedDispatcher
import com.brimenex.inventorymanagement.extensions.setContentWithStrategy
import com.brimenex.inventorymanagement.extensions.withActivityActionBar
import com.brimenex.inventorymanagement.template.images.TemplateImageDetailsViewModel.Event
import com.brimenex.inventorymanagement.template.model.Option
import com.brimenex.inventorymanagement.theme.HubTheme

import kotlinx.coroutines.launch

/**
 * Displays template images.
 */
class TemplateImageDetailsFragment : Fragment() {

    private val viewModel: TemplateImageDetailsViewModel by viewModels { TemplateImageDetailsViewModel.FACTORY }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = ComposeFragmentBinding.inflate(inflater, container, false)
        binding.composeView.setContentWithStrategy {
            // Nothing is drawn until state holds a value, so a null state leaves the compose view
            // empty.
            viewModel.state.observeAsState().value?.let {
                HubTheme {
                    TemplateImageDetailsScreen(
                        initialPageImagePath = it.initialPageImagePath,
                        imagePaths = it.currentImagePaths,
                        onPageChanged = viewModel::onPageChanged
                    )
                }
            }
        }

        withActivityActionBar {
            setDisplayHomeAsUpEnabled(true)
            setTitle(getString(R.string.template_image_details_title))
        }

        setupMenu()
        // Hardware back calls the same view model method as the up arrow (android.R.id.home) in
        // setupMenu, so both exits share one path.
        addOnBackPressedDispatcher { viewModel.onBackPressed() }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // flowWithLifecycle collects only while the lifecycle is at least STARTED. Events are not
        // handled while the fragment is stopped, and collection restarts when it returns to
        // STARTED.
        lifecycleScope.launch {
            viewModel.eventsFlow
                .flowWithLifecycle(lifecycle, minActiveState = Lifecycle.State.STARTED)
                .collect(::handleEvent)
        }
    }

    private fun setupMenu() {
        // Passing viewLifecycleOwner removes the provider when the view is destroyed. A recreated
        // view therefore adds a fresh provider instead of stacking duplicate menu items.
        activity?.addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.template_image_details_menu, menu)
                val menuItem = menu.findItem(R.id.menu_delete)
                menuItem.tintMenuItem()
            }

            // Returns true only for the ids handled here, so other items fall through to other
            // menu handlers.
            override fun onMenuItemSelected(menuItem: MenuItem): Boolean =
                when (menuItem.itemId) {
                    android.R.id.home -> {
                        viewModel.onBackPressed(); true
                    }
                    R.id.menu_delete -> {
                        viewModel.onTrashIconClicked(); true
                    }
                    else -> false
                }

        }, viewLifecycleOwner)
    }

    @VisibleForTesting
    internal fun handleEvent(event: Event) {
        when (event) {
            is Event.Close -> closeWithResult(Result.Close(event.removedOptions))
        }
    }

    /**
     * Tints the menu icon white after wrapping it for DrawableCompat. It does nothing if the
     * fragment has no activity or the item has no icon.
     */
    private fun MenuItem.tintMenuItem() {
        activity?.let {
            icon?.let { drawable ->
                val tintDrawable = DrawableCompat.wrap(drawable)
                DrawableCompat.setTint(tintDrawable, ContextCompat.getColor(it, R.color.white))
                icon = tintDrawable
            }
        }
    }

    private fun closeWithResult(action: Result) {
        // The result is set before popping so a listener registered under REQUEST_KEY receives it
        // once that listener is at least STARTED.
        setFragmentResult(REQUEST_KEY, bundleOf(RESULT_KEY to action))
        parentFragmentManager.popBackStack()
    }

    sealed class Result : Parcelable {
        data class Close(val removedOptions: List<Option>) : Result() {
            override fun describeContents(): Int {
                return 0
            }

            override fun writeToParcel(dest: Parcel, flags: Int) {
                // The parcel layout is the count first, then each Option in order.
                // createFromParcel must read the values back in exactly this sequence.
                dest.writeInt(removedOptions.size)
                removedOptions.forEach { it.writeToParcel(dest, flags) }
            }

            companion object CREATOR : Parcelable.Creator<Close> {
                override fun createFromParcel(parcel: Parcel): Close {
                    val numberOfObjectsRead = parcel.readInt()
                    val options = mutableListOf<Option>()
                    // With a count of 0, the range 1..0 is empty and yields an empty list. With a
                    // count of 3, three Options are read one after another.
                    for (i in 1..numberOfObjectsRead) {
                        options.add(Option.CREATOR.createFromParcel(parcel))
                    }
                    return Close(options)
                }

                override fun newArray(size: Int): Array<Close?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    companion object {
        /**
         * The receiving side listens on REQUEST_KEY and reads the Result parcelable from
         * RESULT_KEY.
         */
        const val REQUEST_KEY = "DISPLAY_DAMAGE_IMAGE"
        const val RESULT_KEY = "DAMAGE_IMAGE_RESULT_KEY"
        const val IMAGE_OPTION = "IMAGE_OPTION_ARG"
        const val IMAGE_OPTIONS = "IMAGE_OPTIONS_ARG"

        fun newInstance(imageOption: Option, options: List<Option>): TemplateImageDetailsFragment =
            TemplateImageDetailsFragment().apply {
                val args = Bundle()
                args.putParcelable(IMAGE_OPTION, imageOption)
                // Copies into an ArrayList because putParcelableArrayList accepts only ArrayList,
                // not any List.
                args.putParcelableArrayList(IMAGE_OPTIONS, ArrayList(options))
                arguments = args
            }
    }
}
