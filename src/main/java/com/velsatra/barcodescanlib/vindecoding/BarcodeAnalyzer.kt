/*
 * Runs each camera frame through an ML Kit barcode scanner limited to the formats given at
 * construction. The first barcode found is reported to a listener, with its bounding box and a
 * bitmap of the frame. When the listener's PreviewView has an output transform, the box is mapped
 * from image coordinates into that view's coordinates. Otherwise the raw image box is passed on.
 * The listener is held weakly, so results are dropped once it is gone.
 */
package com.velsatra.barcodescanlib.vindecoding

import android.graphics.RectF
import android.util.Log
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.view.PreviewView
import androidx.camera.view.transform.CoordinateTransform
import androidx.camera.view.transform.ImageProxyTransformFactory
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import java.lang.ref.WeakReference

class BarcodeAnalyzer(listener: Listener, formats: ArrayList<Int> = ArrayList()) : ImageAnalysis.Analyzer {
    /**
     * Holding the listener weakly keeps this analyzer from keeping it reachable. Each use goes
     * through get() and skips the call when get() returns null.
     */
    private val callback: WeakReference<Listener> = WeakReference<Listener>(listener)
    private val scanner: BarcodeScanner

    companion object {
        private const val TAG = "BarcodeAnalyzer"
    }

    init {
        // The builder takes one format plus varargs, so the first entry becomes the primary one.
        // For example, [CODE_39, CODE_128, QR_CODE] gives primary CODE_39 and extras CODE_128 and
        // QR_CODE. An empty list falls back to all formats.
        val primaryFormat = if (formats.isNotEmpty()) formats[0] else Barcode.FORMAT_ALL_FORMATS
        if (formats.size > 1) {
            // This removes the entry from the caller's list itself. A single-entry list is not
            // shortened, so that format is passed both as primary and as an extra.
            formats.removeAt(0)
        }
        val options = BarcodeScannerOptions.Builder()
            .setBarcodeFormats(
                primaryFormat, *formats.toIntArray()
            )
            .build()
        scanner = BarcodeScanning.getClient(options)
    }

    interface Listener {
        /**
         * Asked on every detection, so mapping always uses the view as it is at that moment.
         */
        fun onMeasurePreviewView(): PreviewView
        /**
         * newBounds is in PreviewView coordinates when a transform was available, and in image
         * coordinates otherwise.
         */
        fun onBarcodeFound(
            barcode: Barcode,
            newBounds: RectF,
            imageInfo: BarcodeImageInfo
        )
    }

    override fun analyze(imageProxy: ImageProxy) {
        val mediaImage = imageProxy.image ?: return

        // The rotation is handed to ML Kit along with the frame.
        val image = InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)

        // Pass image to an ML Kit Vision API
        scanner.process(image)
            .addOnSuccessListener { barcodeList ->
                if (barcodeList.isNotEmpty()) {
                    val barcode = barcodeList.first() // only first barcode

                    val previewView = callback.get()?.onMeasurePreviewView()
                    // Null until the preview is laid out and streaming; the bounds then stay unmapped.
                    val previewTransform = previewView?.getOutputTransform()

                    if (previewTransform != null) {
                        // Chains the frame's own transform with the preview's output transform, so
                        // mapping a rect takes it from frame coordinates to PreviewView
                        // coordinates.
                        val mapOrientation = CoordinateTransform(
                            ImageProxyTransformFactory().apply {
                                // We have to apply the rotation here because we're using PreviewView
                                // Basically, we want the size transform to match the Preview, so we
                                // are transforming it with the rotation already applied to it.
                                if (imageProxy.imageInfo.rotationDegrees != 0) {
                                    isUsingRotationDegrees = true
                                }
                            }.getOutputTransform(imageProxy),
                            previewTransform
                        )

                        // mapRect changes the rect in place, so the box is copied into a new RectF
                        // first.
                        val barcodeMappedRect = RectF(barcode.boundingBox!!)
                        mapOrientation.mapRect(barcodeMappedRect)

                        sendToListener(barcode, barcodeMappedRect, imageProxy)
                    } else {
                        // With no transform the box stays in image coordinates, and a missing box
                        // becomes an empty RectF.
                        sendToListener(
                            barcode,
                            barcode.boundingBox?.let { RectF(it) } ?: RectF(),
                            imageProxy,
                        )
                    }
                }
            }
            .addOnFailureListener {
                // Failures are only logged, and no listener call is made.
                Log.e(TAG, "onFailure()", it)
            }
            .addOnCompleteListener {
                // Runs whether processing succeeded or failed. Every frame handed to the scanner
                // is closed here, which lets CameraX deliver the next frame.
                imageProxy.close()
            }
    }

    private fun sendToListener(
        barcode: Barcode,
        boundingBox: RectF,
        imageProxy: ImageProxy
    ) {
        // The whole frame is converted, not just the barcode area. Its rotation is sent alongside
        // because the bitmap is not rotated here.
        val bitmap = imageProxy.toBitmap()

        val barcodeImageInfo = BarcodeImageInfo(bitmap, imageProxy.imageInfo.rotationDegrees)

        callback.get()?.onBarcodeFound(barcode, boundingBox, barcodeImageInfo)
    }
}
