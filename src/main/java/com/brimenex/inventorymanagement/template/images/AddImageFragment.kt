/*
 * Hosts a Compose camera screen that saves photos as UUID-named .jpg files in the folder given by
 * IMAGES_DIR_ARG, and can also copy gallery picks into that folder. The view model holds the
 * capture, torch and error state. The fragment passes that LiveData into the screen, hands the
 * view model the newest gallery image URI, and closes when the view model emits Close. Every exit
 * goes through closeWithResult, which posts a Result on the parent fragment manager and pops the
 * back stack, so the caller must listen for REQUEST_KEY on that manager.
 */
package com.brimenex.inventorymanagement.template.images

import android.Manifest
import android.content.ContentUris
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.livedata.observeAsState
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
import com.brimenex.inventorymanagement.workflow.SettingsNavigator
import com.brimenex.inventorymanagement.scanner.vindecoding.VerifyDialog
import com.brimenex.inventorymanagement.theme.HubTheme
import com.brimenex.inventorymanagement.utils.hasPermission
import com.brimenex.inventorymanagement.workflow.DialogReason
import com.brimenex.inventorymanagement.workflow.PermissionRequestBottomDialog
import java.io.File
import java.util.UUID
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize

/**
 * Takes photos into the images folder it is given and returns their paths as [Result] under
 * "ADD_IMAGE_REQUEST_KEY" / "ADD_IMAGE_RESULT_KEY".
 */
class AddImageFragment : Fragment() {

    private val viewModel: AddImageViewModel by viewModels { AddImageViewModel.FACTORY }

    /**
     * Throws if the fragment was made without newInstance, because the argument is read with !!.
     */
    private val imagesDir: String
        get() = requireArguments().getString(IMAGES_DIR_ARG)!!

    /** Picked gallery images are copied into the images folder and returned as added. */
    private val pickImages = registerForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        if (uris.isEmpty()) return@registerForActivityResult
        // Each pick gets a new file name, so picking one image twice makes two copies. The files
        // are copied one after another before the result goes out; a null stream throws here and
        // stops the whole batch.
        val paths = uris.map { uri ->
            val file = File(imagesDir, "${UUID.randomUUID()}.jpg")
            requireContext().contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            file.absolutePath
        }
        closeWithResult(Result.ImagesAdded(paths))
    }

    /**
     * READ_MEDIA_IMAGES is asked for first; a grant opens the picker for any image type, and a
     * refusal shows the dialog that points to app settings.
     */
    private val requestImagesPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) pickImages.launch("image/*") else showImagesPermissionDialog()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = ComposeFragmentBinding.inflate(inflater, container, false)
        binding.composeView.setContentWithStrategy {
            HubTheme {
                // The file factory draws a new UUID on every call, so each capture writes its own
                // file instead of overwriting the last.
                AddImageScreen(
                    takePhotoOutputFile = { File(imagesDir, "${UUID.randomUUID()}.jpg") },
                    latestGalleryImageUri = viewModel.latestGalleryImageUri.observeAsState().value,
                    capturedPhotoPath = viewModel.capturedPhotoPath.observeAsState().value,
                    isTorchEnabled = viewModel.torchState.observeAsState(false).value,
                    errorMessage = viewModel.errorMessage.observeAsState().value,
                    onPhotoCaptured = viewModel::onImageCaptured,
                    onImageCaptureError = viewModel::onError,
                    onGalleryButtonClicked = { requestImagesPermission.launch(IMAGES_PERMISSION) },
                    onSaveClicked = viewModel::onSaveClicked,
                    onRetakeClicked = viewModel::onRetakeClicked,
                    onSnackbarDismissed = viewModel::onErrorDismissed,
                )
            }
        }
        setupMenu()
        // Back goes to the view model first; only when it returns false does the fragment close
        // with Close, reporting nothing added.
        addOnBackPressedDispatcher {
            if (!viewModel.onBackPressed()) closeWithResult(Result.Close)
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Queried only when the permission is already held, so opening the screen never prompts;
        // without it no latest image is passed on.
        if (requireContext().hasPermission(IMAGES_PERMISSION)) latestGalleryImage()?.let(viewModel::onLatestGalleryImageAvailable)
        // flowWithLifecycle pauses collection below STARTED, so closeWithResult is not called
        // while the fragment is stopped.
        lifecycleScope.launch {
            viewModel.eventsFlow
                .flowWithLifecycle(lifecycle, minActiveState = Lifecycle.State.STARTED)
                .collect { event ->
                    when (event) {
                        is AddImageViewModel.Event.Close -> closeWithResult(Result.ImagesAdded(event.addedImages))
                    }
                }
        }
    }

    private fun setupMenu() {
        // Tied to viewLifecycleOwner, so the flash item leaves the activity menu together with
        // this view.
        activity?.addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.add_image_menu, menu)
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean =
                when (menuItem.itemId) {
                    R.id.menu_flash -> {
                        // Returns true to mark the flash item as handled; any other item falls
                        // through as unhandled.
                        viewModel.onFlashClicked(); true
                    }
                    else -> false
                }
        }, viewLifecycleOwner)
    }

    /**
     * Sorting by DATE_ADDED descending and taking the first row gives the newest image. The result
     * is null when the store is empty or the query returns no cursor.
     */
    private fun latestGalleryImage(): Uri? =
        requireContext().contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media._ID),
            null, null, "${MediaStore.Images.Media.DATE_ADDED} DESC"
        )?.use { cursor ->
            if (cursor.moveToFirst()) ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)) else null
        }

    private fun showImagesPermissionDialog() {
        // The positive button opens this app's system settings page so access can be granted by
        // hand; other buttons only close the dialog.
        PermissionRequestBottomDialog.newInstance(DialogReason.IMAGES_PERMISSION).apply {
            setOnClickListener(object : VerifyDialog.OnClickListener { override fun onClick(which: Int) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    startActivity(SettingsNavigator.getAppSettingsIntent(requireActivity().packageName))
                }
            } })
        }.show(parentFragmentManager, PermissionRequestBottomDialog::class.java.simpleName)
    }

    /**
     * The result is set before popping, so the caller's listener on the parent manager receives it
     * once the caller is started again.
     */
    private fun closeWithResult(result: Result) {
        setFragmentResult(REQUEST_KEY, bundleOf(RESULT_KEY to result))
        parentFragmentManager.popBackStack()
    }

    /**
     * Parcelable so it can travel in the result bundle. ImagesAdded carries absolute file paths,
     * and Close leaves with nothing added.
     */
    sealed class Result : Parcelable {
        @Parcelize
        data class ImagesAdded(val absolutePaths: List<String>) : Result()

        @Parcelize
        data object Close : Result()
    }

    companion object {
        const val IMAGES_DIR_ARG = "IMAGES_DIR_ARG"
        const val REQUEST_KEY = "ADD_IMAGE_REQUEST_KEY"
        const val RESULT_KEY = "ADD_IMAGE_RESULT_KEY"
        private const val IMAGES_PERMISSION = Manifest.permission.READ_MEDIA_IMAGES

        /**
         * The folder path is the only argument; imagesDir reads it back on every access.
         */
        fun newInstance(imagesDir: String): AddImageFragment =
            AddImageFragment().apply { arguments = bundleOf(IMAGES_DIR_ARG to imagesDir) }
    }
}
