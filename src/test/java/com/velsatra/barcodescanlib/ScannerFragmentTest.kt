/*
 * Robolectric tests of how the scanner reports reads to its host. HostFragment plays the app's
 * part: it creates the scanner inside its own container view, registers as the listener and
 * records each found barcode and each failure. Each test attaches a host built with one
 * BarcodeType's options to a fresh activity and feeds reads through CameraStandIn. It drains the
 * main looper and then checks the recorded lists.
 */
package com.velsatra.barcodescanlib

import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.velsatra.barcodescanlib.vindecoding.BarcodeImageInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.AppTestRunner
import stubs.CameraStandIn

class HostFragment(private val options: ScannerOptions) : ScannerBaseFragment(),
    ScannerFragment.OnBarcodeFoundListener {
    val found = mutableListOf<String>()
    val failed = mutableListOf<String?>()

    /**
     * The container carries scannerContainer as its id, which onViewCreated hands to
     * createScannerInLayout as the place for the scanner.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View =
        FrameLayout(requireContext()).apply { id = R.id.scannerContainer }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        createScannerInLayout(view.id, options)
        // Runs after the scanner is created, so the listener is set on that fragment; the safe
        // call skips it if none exists.
        scannerFragment?.setOnBarcodeReadListener(this)
    }

    override fun barcodeFound(barcode: String, barcodeImageInfo: BarcodeImageInfo?) { found += barcode }
    override fun barcodeReadFailure(failedData: String?, barcodeImageInfo: BarcodeImageInfo?) { failed += failedData }
}

@RunWith(AppTestRunner::class)
class ScannerFragmentTest {
    private fun host(options: ScannerOptions): HostFragment {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.Theme_InventoryManagement)
        val host = HostFragment(options)
        controller.setup().get().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, host).commitNow()
        idle()
        return host
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun stickerReadIsReported() {
        val host = host(BarcodeType.STICKER.options())
        // Five identical reads, the number that confirms a read.
        CameraStandIn.read(host.scannerFragment, "0123456789", 5)
        idle()
        assertEquals(listOf("0123456789"), host.found)
    }

    @Test
    fun wrongLengthReadsAreReportedAsFailureAtTheThreshold() {
        val host = host(BarcodeType.STICKER.options())
        // five matching reads confirm the read; each confirmed wrong-length read then counts
        CameraStandIn.read(host.scannerFragment, "12345", 53)
        idle()
        assertEquals(emptyList<String?>(), host.failed)
        CameraStandIn.read(host.scannerFragment, "12345", 1)
        idle()
        assertEquals(listOf("12345"), host.failed)
        assertEquals(emptyList<String>(), host.found)
    }

    @Test
    fun vinReadIsDecodedAndReported() {
        val host = host(BarcodeType.VIN.options())
        CameraStandIn.read(host.scannerFragment, "I1HGCV1F37LA012345", 5)
        idle()
        assertEquals(listOf("1HGCV1F37LA012345"), host.found)
    }
}
