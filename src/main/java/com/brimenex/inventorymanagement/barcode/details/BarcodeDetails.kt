/*
 * Bundles a screen title, the two button labels and the barcode lookup response into one
 * Parcelable so they can travel in fragment arguments.
 */
package com.brimenex.inventorymanagement.barcode.details

import android.os.Parcelable
import com.brimenex.inventorymanagement.services.models.BarcodeDetailsResponse
import kotlinx.parcelize.Parcelize

@Parcelize
data class BarcodeDetails(
    val title: String,
    val primaryButtonText: String,
    val secondaryButtonText: String,
    val response: BarcodeDetailsResponse
) : Parcelable
