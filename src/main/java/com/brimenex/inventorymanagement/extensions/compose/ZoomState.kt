/*
 * Holds the observable zoom factor and content offset that the zoomable modifier reads and writes,
 * plus the zoom a double tap jumps to.
 */
package com.brimenex.inventorymanagement.extensions.compose

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset

class ZoomState(val maxDoubleTapZoom: Float) {
    var zoom by mutableFloatStateOf(1f)
    var offset by mutableStateOf(Offset.Zero)

    fun reset() {
        zoom = 1f
        offset = Offset.Zero
    }
}
