/*
 * Lays out photo options as a grid of fixed 70dp thumbnails whose column count follows the
 * available width. TemplatePhotosGrid measures the width, asks Grid for one cell per option and
 * fills each cell with PhotoItem. PhotoItem loads the image with Glide and overlays a delete icon.
 * Photo taps are reported with the full option list, trash taps with only the tapped option, and
 * both callbacks default to doing nothing.
 */
package com.brimenex.inventorymanagement.template.ui.photo

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.components.ui.Grid
import com.brimenex.inventorymanagement.template.model.Option
import com.brimenex.inventorymanagement.template.model.Value
import com.brimenex.inventorymanagement.theme.HubTheme
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder

/**
 * Shows the options in list order, one cell each, so a caller can locate the tapped option among
 * its siblings.
 */
@Composable
fun TemplatePhotosGrid(
    modifier: Modifier = Modifier,
    options: List<Option>,
    onPhotoClicked: (Option, List<Option>) -> Unit = { _, _ -> },
    onTrashIconClicked: (Option) -> Unit = { },
) {
    BoxWithConstraints(modifier = modifier) {
        val size = 70.dp
        val padding = 16.dp
        // Each column is charged one thumbnail plus one gap, and the result is truncated: a
        // 360dp-wide box gives 360 / 86 ≈ 4.19, so four columns.
        val columnsCount = maxWidth.div(size + padding).toInt()

        Grid(
            columns = columnsCount,
            itemCount = options.size,
            spacing = padding
        ) { index ->
            val option = options[index]

            // PhotoItem only knows its own option, so its photo callback is wrapped here to add
            // the full list.
            PhotoItem(
                modifier = Modifier.size(size = size),
                option = option,
                onPhotoClicked = { clickedOption -> onPhotoClicked(clickedOption, options) },
                onTrashIconClicked = onTrashIconClicked
            )
        }
    }
}

/**
 * Draws one square thumbnail with a delete icon in its bottom-right corner; both callbacks receive
 * this item's option.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
internal fun PhotoItem(
    modifier: Modifier = Modifier,
    option: Option,
    onPhotoClicked: (Option) -> Unit,
    onTrashIconClicked: (Option) -> Unit
) {
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // Clipping comes before clickable, so the touch ripple follows the rounded 4dp corners,
        // and Crop fills the square without leaving empty bands.
        GlideImage(
            model = option.stringValue,
            contentDescription = stringResource(R.string.template_damage_photo_content_desc),
            modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(4.dp))
                .clickable(onClick = { onPhotoClicked(option) }),
            alignment = Alignment.Center,
            contentScale = ContentScale.Crop,
            // A framework drawable is only shown as the loading image in previews
            loading = if (LocalInspectionMode.current) placeholder(android.R.drawable.ic_menu_gallery) else null,
        )
        // Declared after the image, the icon is drawn on top of it and gets its own click handler.
        Icon(
            painter = painterResource(R.drawable.ic_action_delete),
            contentDescription = stringResource(R.string.template_image_trash_icon_content_desc),
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(8.dp)
                .clickable { onTrashIconClicked(option) },
            tint = HubTheme.colors.primary
        )
    }
}

@Preview
@Composable
private fun TemplatePhotosGridPreview() {
    HubTheme {
        val image = Value.StringValue("123.jpg")
        val option =
            Option(
                id = "c4cef35c-2887-4353-bdc1-f9707b575f7e",
                value = image,
                questionId = "e56fab28-8373-4b00-83f9-3ff365665d35"
            )
        // Full width gives BoxWithConstraints a bounded maxWidth to derive the column count from.
        val modifier = Modifier.fillMaxWidth()
        // Six copies of the option that differ only in file name ("1.jpg" to "6.jpg"), so the grid
        // renders several cells with shared option and question ids.
        val images = (1..6).map { option.copy(value = Value.StringValue("$it.jpg")) }
        TemplatePhotosGrid(modifier = modifier, options = images)
    }
}
