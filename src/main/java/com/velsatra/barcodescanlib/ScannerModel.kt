package com.velsatra.barcodescanlib

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.velsatra.barcodescanlib.decoding.AcceptableCharacters
import com.velsatra.barcodescanlib.decoding.BasicDecoder
import com.velsatra.barcodescanlib.decoding.InputDecoder
import com.velsatra.barcodescanlib.decoding.VINDecoder
import com.velsatra.barcodescanlib.vindecoding.BarcodeImageInfo

class ScannerModel(initialOptions: ScannerOptions) : ViewModel() {

    var options: ScannerOptions = initialOptions

    val scannedBarcode = MutableLiveData<String?>()
    val barcodeReadFailing = MutableLiveData(false)

    private var latestScans = arrayListOf<String>()
    private var currentScanCount = 0

    /**
     * The detected barcode based on the last x scans (x = MAX_SCANS)
     */
    var detectedBarcode: String? = null
        private set

    /**
     * Image info corresponding to the scanned barcode
     */
    var barcodeImageInfo: BarcodeImageInfo? = null

    /**
     * Processes the scanned barcode.
     * Failed scans are counted, and observers are notified
     * once the error threshold is reached.
     *
     * @param barcode The barcode to process and save.
     */
    fun processBarcode(barcode: String) {
        updateLatestWith(barcode)

        // A scan is decoded only once it is confirmed; otherwise only the failure threshold is
        // checked, and currentScanCount is left unchanged.
        if (latestScansMatch()) {

            when (options.barcodeType) {

                BarcodeType.STICKER -> {
                    processBarcodeWithDecoder(
                        decoder = BasicDecoder(AcceptableCharacters.NUMBERS),
                        barcode = barcode
                    )
                }

                BarcodeType.STANDARD -> {
                    processBarcodeWithDecoder(
                        decoder = BasicDecoder(AcceptableCharacters.ALPHANUMERICANDSPECIAL),
                        barcode = barcode
                    )
                }

                BarcodeType.VIN -> {
                    processBarcodeWithDecoder(
                        decoder = VINDecoder(),
                        barcode = barcode
                    )
                }
            }

        } else {
            checkErrorThreshold()
        }
    }

    /**
     * Checks the current scan counter against the error threshold.
     * If it exceeds the max, this will update the livedata
     * to signal the threshold has been reached.
     */
    private fun checkErrorThreshold() {
        // Check for consecutive failed scans
        if (currentScanCount >= options.errorThreshold && barcodeReadFailing.value == false) {
            // Saves a best guess before observers learn of the failure, so they can read
            // detectedBarcode straight away.
            updateDetectedBarcode()
            // postValue sets the value later, on the main thread; the false check above may still
            // see the old value until then.
            barcodeReadFailing.postValue(true)
            Log.e(TAG, "MAX NUMBER OF FAILED SCANS REACHED!!!")
        }
    }

    /**
     * Updates [detectedBarcode] with the most recent scan that appears more than once
     * in [latestScans], or with the last scan if none repeats.
     */
    private fun updateDetectedBarcode() {
        detectedBarcode = try {
            // last with a predicate throws when no scan repeats, and the catch falls back to the
            // newest scan, or null when the list is empty. Example: [A, B, A, C, D] gives A.
            latestScans.last {
                latestScans.count { vin ->
                    vin == it
                } > 1
            }
        } catch (e: Exception) {
            if (latestScans.size == 0) null else latestScans.last()
        }
    }

    /**
     * Clears the barcode without clearing the options.
     * Call this to reset the model if needed
     */
    fun clearBarcode() {
        scannedBarcode.value = null
        // Replaced with a new list instead of cleared, so the next barcode has to build up
        // MAX_SCANS matching scans again from nothing.
        latestScans = arrayListOf()
        currentScanCount = 0
        barcodeReadFailing.value = false
        detectedBarcode = null
        barcodeImageInfo = null
    }

    /**
     * Updates [latestScans] with the given vin.
     *
     * If the [latestScans] list exceeds [MAX_SCANS] value after adding the vin,
     * the first item in the list will be removed.
     *
     * @param vin The vin to add to the list.
     */
    private fun updateLatestWith(vin: String) {
        latestScans.add(vin)

        if (latestScans.size > MAX_SCANS) {
            // Keeps at most MAX_SCANS entries, dropping the oldest, so matching only looks at the
            // newest five.
            latestScans.removeAt(0)
        }
    }

    /**
     * Goes through [latestScans] and checks if they all match.
     *
     * @return true - all scans match or [matchingBarcode] matches last barcode
     * @return false - the given [latestScans] do not match
     */
    private fun latestScansMatch(): Boolean {
        options.matchingBarcode?.let {
            Log.v(TAG, "matching scan to: " + options.matchingBarcode)
            // If the options have a barcode to match and it matches last scan, they match.
            if (latestScans.last() == it) {
                return true
            }

            // If the barcode we are trying to match, could have a character before it,
            // check if the latest scan matches.
            if (latestScans.last().substring(1) == it) {
                return true
            }
        }

        // Otherwise both must be false

        if (latestScans.size < MAX_SCANS) {
            return false
        }

        // If all MAX SCANS matches return true
        return latestScans.withIndex().count { (index, vin) ->
            index == 0 || latestScans[index - 1] == vin
        } == MAX_SCANS
    }

    /**
     * Does the work to process the barcode and save it to [scannedBarcode]
     */
    private fun processBarcodeWithDecoder(decoder: InputDecoder, barcode: String) {
        val processedBarcode = decoder.process(barcode)
        Log.i(TAG, "Processed Barcode: $processedBarcode")
        // If the length is incorrect, this is a failed scan.
        if (processedBarcode.length !in options.minLength..options.maxLength) {

            Log.e(
                TAG, "barcode length failure - " +
                        "min: ${options.minLength} | " +
                        "max: ${options.maxLength} | " +
                        "act: ${processedBarcode.length}"
            )

            // Only a length failure counts toward the threshold; a scan with invalid characters is
            // dropped without being counted.
            currentScanCount++
            checkErrorThreshold()
            return
        } else if (decoder.foundInvalidCharacters) {
            return
        }

        // if the barcode is correct, reset the counter.
        currentScanCount = 0
        // setValue must be called on the main thread, unlike the postValue used for failure.
        scannedBarcode.value = processedBarcode
    }

    companion object {
        private val TAG = "ScannerModel"

        // Number of recent scans kept; all of them must match for a barcode to be accepted.
        private const val MAX_SCANS = 5

        val FACTORY: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // Throws if the saved state has no OPTIONS entry, so the owner must supply the
                // options in its arguments.
                val options: ScannerOptions = createSavedStateHandle()["OPTIONS"]!!
                ScannerModel(options)
            }
        }
    }
}
