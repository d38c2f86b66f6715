/*
 * Holds the settings for one scan as a Serializable value, which lets it be stored in a Bundle and
 * read back with getSerialized. When the object is built, a maxLength of -1 is replaced by
 * ABSOLUTE_MAX. barcodeType decides which ML Kit format constants allowedBarcodes returns, in the
 * list form that BarcodeAnalyzer's constructor takes.
 */
package com.velsatra.barcodescanlib

import com.google.mlkit.vision.barcode.common.Barcode
import java.io.Serializable

class ScannerOptions(
    val minLength: Int,
    maxLength: Int = -1,
    val matchingBarcode: String? = null,
    val barcodeType: BarcodeType,
    val errorThreshold: Int = 50
) : Serializable {
    /**
     * Starts as the constructor argument, and the private setter leaves init as the only place
     * that changes it.
     */
    var maxLength: Int = maxLength
        private set

    companion object {
        const val ABSOLUTE_MAX = 500
    }

    init {
        // This runs after the property initializer above, so this.maxLength already holds the
        // argument. Only exactly -1 is replaced, and any other value is kept as given.
        if (this.maxLength == -1) {
            this.maxLength = ABSOLUTE_MAX
        }
    }

    /**
     * A new list is built on each call. This matters because BarcodeAnalyzer removes the first
     * entry from the list it is given.
     */
    fun allowedBarcodes() : ArrayList<Int> {
        return when(barcodeType) {
            BarcodeType.STANDARD -> {
                return arrayListOf(Barcode.FORMAT_ALL_FORMATS)
            }
            BarcodeType.STICKER -> {
                return arrayListOf(
                    Barcode.FORMAT_CODE_39,
                    Barcode.FORMAT_CODE_128,
                    Barcode.FORMAT_EAN_13,
                    Barcode.FORMAT_QR_CODE,
                    Barcode.FORMAT_DATA_MATRIX,
                    Barcode.FORMAT_AZTEC)
            }
            BarcodeType.VIN -> {
                // Same as STICKER without EAN_13.
                return arrayListOf(
                    Barcode.FORMAT_CODE_39,
                    Barcode.FORMAT_CODE_128,
                    Barcode.FORMAT_QR_CODE,
                    Barcode.FORMAT_DATA_MATRIX,
                    Barcode.FORMAT_AZTEC)
            }
        }
    }
}
