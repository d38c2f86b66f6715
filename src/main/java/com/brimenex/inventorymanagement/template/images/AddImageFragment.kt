package com.brimenex.inventorymanagement.template.images

import android.os.Parcelable
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import kotlinx.parcelize.Parcelize

/**
 * Takes photos into the images folder it is given and returns their paths as [Result] under
 * "ADD_IMAGE_REQUEST_KEY" / "ADD_IMAGE_RESULT_KEY". Only what the template calls is here yet; the
 * camera screen (AddImageScreen) is hosted by the template photos work.
 */
class AddImageFragment : Fragment() {

    sealed class Result : Parcelable {
        @Parcelize
        data class ImagesAdded(val absolutePaths: List<String>) : Result()

        @Parcelize
        data object Close : Result()
    }

    companion object {
        const val IMAGES_DIR_ARG = "IMAGES_DIR_ARG"

        fun newInstance(imagesDir: String): AddImageFragment =
            AddImageFragment().apply { arguments = bundleOf(IMAGES_DIR_ARG to imagesDir) }
    }
}
