/*
 * Runs a barcode scan screen on CameraX. startCamera binds a preview and an image analysis to the
 * view lifecycle. The analysis feeds frames, one at a time on its own thread, to a
 * BarcodeAnalyzer, whose onBarcodeFound callback draws the bounds and passes the raw value to
 * ScannerModel. The model decides when a read is confirmed or failing, and its LiveData, observed
 * in onViewCreated, forwards that to the registered listener. The options live in the model, taken
 * first from the arguments set by newInstance, so startCamera without arguments reuses them.
 * startCamera needs the views from onCreateView.
 */
package com.velsatra.barcodescanlib

import android.graphics.RectF
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.google.mlkit.vision.barcode.common.Barcode
import com.velsatra.barcodescanlib.vindecoding.BarcodeAnalyzer
import com.velsatra.barcodescanlib.vindecoding.BarcodeImageInfo
import com.velsatra.barcodescanlib.vindecoding.BoundingBoxView
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Shows the camera preview and reports barcodes read by [BarcodeAnalyzer] once [ScannerModel]
 * has confirmed them.
 */
class ScannerFragment : Fragment(), BarcodeAnalyzer.Listener {

    /**
     * barcodeFound receives the value the model confirmed. barcodeReadFailure receives whatever
     * was last detected, which may be null, plus the frame info if any.
     */
    interface OnBarcodeFoundListener {
        fun barcodeFound(barcode: String, barcodeImageInfo: BarcodeImageInfo?)
        fun barcodeReadFailure(failedData: String?, barcodeImageInfo: BarcodeImageInfo?)
    }

    /**
     * Held in a ViewModel, so options and reads survive a configuration change of the fragment.
     */
    private val model: ScannerModel by viewModels { ScannerModel.FACTORY }

    private var listener: OnBarcodeFoundListener? = null

    private lateinit var previewView: PreviewView
    private lateinit var boundingBoxView: BoundingBoxView

    private var cameraProvider: ProcessCameraProvider? = null
    private var imageAnalysis: ImageAnalysis? = null
    /**
     * A single thread means analyzer calls never overlap. With STRATEGY_KEEP_ONLY_LATEST, frames
     * that arrive while one is being analysed are dropped, not queued.
     */
    private val cameraExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    fun setOnBarcodeReadListener(listener: OnBarcodeFoundListener?) {
        this.listener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.scanner_fragment, container, false)
        previewView = view.findViewById(R.id.previewView)
        boundingBoxView = view.findViewById(R.id.boundingBoxView)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        model.scannedBarcode.observe(viewLifecycleOwner) { barcode ->
            barcode ?: return@observe
            // Results stop after a found barcode; the caller restarts with startCamera.
            pauseScan()
            listener?.barcodeFound(barcode, model.barcodeImageInfo)
        }

        model.barcodeReadFailing.observe(viewLifecycleOwner) { failing ->
            if (failing) {
                // Reports the last detected value rather than a confirmed one, because failing
                // means no value was confirmed.
                listener?.barcodeReadFailure(model.detectedBarcode, model.barcodeImageInfo)
            }
        }

        startCamera()
    }

    /**
     * Starts (or restarts) scanning with the given options, clearing any earlier reads.
     */
    fun startCamera(options: ScannerOptions = model.options) {
        // Options are saved in the model before the reads are cleared, so a later call with no
        // argument restarts with the same barcode types.
        model.options = options
        model.clearBarcode()

        try {
            val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())
            // The listener runs on the main executor because bindToLifecycle and the preview's
            // surface provider must be used on the main thread.
            cameraProviderFuture.addListener({
                val provider = cameraProviderFuture.get()

                val preview = Preview.Builder().build().also {
                    it.setSurfaceProvider(previewView.surfaceProvider)
                }
                val analysis = ImageAnalysis.Builder()
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    .build()
                    .also {
                        it.setAnalyzer(cameraExecutor, BarcodeAnalyzer(this, options.allowedBarcodes()))
                    }

                // Unbinding first makes a restart replace the earlier preview and analysis instead
                // of adding use cases on top of them.
                provider.unbindAll()
                try {
                    provider.bindToLifecycle(
                        viewLifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis
                    )
                } catch (e: IllegalArgumentException) {
                    // No usable camera on the device: logged, the screen stays as it is.
                    Log.e(TAG, "Camera start failed", e)
                    return@addListener
                }
                // The fields are stored only after a successful bind. Before that, pauseScan and
                // shutdown find null and do nothing.
                cameraProvider = provider
                imageAnalysis = analysis
            }, ContextCompat.getMainExecutor(requireContext()))
        } catch (e: IllegalStateException) {
            // CameraX that is not configured does not start: logged, the screen stays as it is.
            Log.e(TAG, "Camera start failed", e)
        }
    }

    fun pauseScan() {
        // Only frame delivery stops. The preview stays bound, and startCamera rebinds a fresh
        // analysis with a new analyzer.
        imageAnalysis?.clearAnalyzer()
    }

    fun clearData() {
        model.clearBarcode()
    }

    fun shutdown() {
        cameraProvider?.unbindAll()
        cameraExecutor.shutdown()
    }

    override fun onDestroy() {
        super.onDestroy()
        shutdown()
    }

    override fun onMeasurePreviewView(): PreviewView {
        return previewView
    }

    override fun onBarcodeFound(barcode: Barcode, newBounds: RectF, imageInfo: BarcodeImageInfo) {
        boundingBoxView.setRect(newBounds)
        model.barcodeImageInfo = imageInfo
        // Barcodes with no raw value only move the bounding box and reach the model only as frame
        // info.
        barcode.rawValue?.let { model.processBarcode(it) }
    }

    companion object {
        private const val TAG = "ScannerFragment"

        fun newInstance(options: ScannerOptions): ScannerFragment {
            return ScannerFragment().apply {
                // ScannerModel.FACTORY reads the options from the arguments under this key.
                arguments = bundleOf("OPTIONS" to options)
            }
        }
    }
}
