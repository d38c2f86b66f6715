/*
 * Rotates a bitmap by a whole number of degrees.
 */
package com.brimenex.inventorymanagement.extensions

import android.graphics.Bitmap
import android.graphics.Matrix

fun Bitmap.rotate(degrees: Int): Bitmap {
    // Zero returns the receiver itself, which is not recycled.
    if (degrees == 0) return this
    val matrix = Matrix().apply { preRotate(degrees.toFloat()) }
    // The receiver is recycled, so callers should use only the returned bitmap after this call.
    return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true).apply {
        this@rotate.recycle()
    }
}
