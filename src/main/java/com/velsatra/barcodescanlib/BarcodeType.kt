/*
 * Maps each barcode kind to the ScannerOptions it scans with, fixing the accepted length range and
 * passing through an optional barcode to match.
 */
package com.velsatra.barcodescanlib

enum class BarcodeType {
    VIN,
    STICKER,
    STANDARD;

    fun options(matchingBarcode: String? = null): ScannerOptions {
        return when (this) {
            // Both bounds are inclusive, so a VIN may have 17 or 18 characters and a sticker
            // exactly 10.
            VIN -> ScannerOptions(
                minLength = 17,
                maxLength = 18,
                matchingBarcode = matchingBarcode,
                barcodeType = this,
            )
            STICKER -> ScannerOptions(
                minLength = 10,
                maxLength = 10,
                matchingBarcode = matchingBarcode,
                barcodeType = this,
            )
            STANDARD -> ScannerOptions(
                minLength = 1,
                maxLength = 1000,
                matchingBarcode = matchingBarcode,
                barcodeType = this,
            )
        }
    }
}
