/*
 * Adds pinch, pan and double-tap zoom to a composable through a modifier backed by a ZoomState.
 * Two gesture detectors write zoom and offset into the state, and the graphics layer reads them
 * back, so each change redraws the content. The offset is kept in unscaled content coordinates:
 * with the origin at the top-left, a content point c appears on screen at (c - offset) * zoom.
 * Both helpers clamp the offset so the scaled content always covers the view.
 */
package com.brimenex.inventorymanagement.extensions.compose

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.IntSize
import kotlin.math.max

fun Modifier.zoomable(state: ZoomState): Modifier {
    return this.then(
        clipToBounds()
            .pointerInput(Unit) {
                detectTapGestures(
                    onDoubleTap = {
                        state.zoom = if (state.zoom > 1f) 1f else state.maxDoubleTapZoom
                        state.offset = calculateDoubleTapOffset(state.zoom, size, it)
                    },
                )
            }
            .pointerInput(Unit) {
                detectTransformGestures(
                    onGesture = { centroid, pan, gestureZoom, _ ->
                        state.offset = calculateNewOffset(state.offset, centroid, pan, state.zoom, gestureZoom, size)
                        state.zoom = max(1f, state.zoom * gestureZoom)
                    },
                )
            }
            .graphicsLayer(
                scaleX = state.zoom,
                scaleY = state.zoom,
                translationX = -state.offset.x * state.zoom,
                translationY = -state.offset.y * state.zoom,
                transformOrigin = TransformOrigin(0f, 0f)
            )
    )
}

private fun calculateNewOffset(offset: Offset, centroid: Offset, pan: Offset, zoom: Float, gestureZoom: Float, size: IntSize): Offset {
    val newScale = max(1f, gestureZoom * zoom)
    // Keeps the content point under the centroid fixed across the scale change, then shifts by the
    // pan converted into content units.
    val newOffset = (offset + centroid / zoom) -
            (centroid / newScale + pan / zoom)

    // The largest offset is size - size / newScale, which keeps the view edge inside the content.
    // For a width of 1000 at zoom 2 the limit is 500.
    return Offset(
        newOffset.x.coerceIn(
            0f,
            (size.width / newScale) * (newScale - 1)
        ),
        newOffset.y.coerceIn(
            0f,
            (size.height / newScale) * (newScale - 1)
        )
    )
}

private fun calculateDoubleTapOffset(zoom: Float, size: IntSize, tapOffset: Offset): Offset {
    // Center the visible area on the tapped point
    val newOffset = Offset(
        tapOffset.x - ((size.width / zoom) / 2f),
        tapOffset.y - ((size.height / zoom) / 2f)
    )
    // At width 1000 and zoom 2, a tap at x = 300 gives 300 - 250 = 50, while a tap at x = 100
    // gives -150 and is clamped to 0.
    return Offset(
        newOffset.x.coerceIn(
            0f,
            (size.width / zoom) * (zoom - 1)
        ),
        newOffset.y.coerceIn(
            0f,
            (size.height / zoom) * (zoom - 1)
        )
    )
}

@Composable
fun rememberZoomState(maxDoubleTapZoom: Float = 2f) = remember { ZoomState(maxDoubleTapZoom) }
