/*
 * Carries a scanned frame's bitmap together with the rotation CameraX reported for it.
 */
package com.velsatra.barcodescanlib.vindecoding

import android.graphics.Bitmap

class BarcodeImageInfo(
    val bitmap: Bitmap,
    val rotationDegrees: Int,
)
