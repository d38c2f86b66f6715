package com.brimenex.inventorymanagement.template.images

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.extensions.compose.rememberZoomState
import com.brimenex.inventorymanagement.extensions.compose.zoomable
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage

@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun TemplateImageDetailsScreen(
    initialPageImagePath: String?,
    imagePaths: List<String> = listOf(),
    onPageChanged: (String) -> Unit = {},
) {
    // Returning before the remember calls means no pager or zoom state exists until both a path and
    // images are present.
    if (initialPageImagePath == null || imagePaths.isEmpty()) return

    // The pager opens on the entry equal to initialPageImagePath; for example, "b.jpg" in ["a.jpg",
    // "b.jpg"] starts at page 1.
    val initialPage = imagePaths.indexOf(initialPageImagePath)
    val pagerState = rememberPagerState(initialPage = initialPage, pageCount = { imagePaths.size })

    val zoomState = rememberZoomState()
    // The effect below outlives recompositions, so it reads the paths of the latest one.
    val currentImagePaths by rememberUpdatedState(imagePaths)

    // Reset the zoom and report the shown image whenever the page changes
    LaunchedEffect(pagerState) {
        // snapshotFlow emits the starting page at once and later only when the page actually
        // changes, so onPageChanged also reports the initially shown image.
        snapshotFlow { pagerState.currentPage }.collect { page ->
            zoomState.reset()
            onPageChanged(currentImagePaths[page])
        }
    }

    // One zoom state covers the whole pager and is shared by every page, which is why it is reset
    // on each page change.
    HorizontalPager(
        state = pagerState,
        modifier = Modifier
            .fillMaxSize()
            .zoomable(zoomState)
    ) { page ->
        GlideImage(
            model = imagePaths[page],
            contentDescription = stringResource(R.string.template_damage_photo_content_desc),
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Fit,
        )
    }
}

@Composable
private fun TemplateImageDetailsScreenPreview() {
    TemplateImageDetailsScreen(
        initialPageImagePath = "123.jpg"
    )
}
