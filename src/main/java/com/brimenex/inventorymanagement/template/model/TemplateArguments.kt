/*
 * Bundles the arguments for the template flow into one Parcelable: barcode details, an optional
 * location, the scan type, display texts, the image directory, the entry point, a success message
 * and the exit dialog settings. A Parcel has no field names, so writeToParcel and the CREATOR's
 * createFromParcel must handle the fields in exactly the same order. Nested Parcelables are
 * written by their own writeToParcel and read back through parcelize's parcelableCreator, and
 * enums travel as their names.
 */
package com.brimenex.inventorymanagement.template.model

import android.os.Parcel
import android.os.Parcelable
import com.brimenex.inventorymanagement.barcode.details.BarcodeDetails
import com.brimenex.inventorymanagement.models.ScanType
import com.brimenex.inventorymanagement.navigation.NavigationIdentifiers
import com.brimenex.inventorymanagement.persistence.entities.Location
import com.brimenex.inventorymanagement.resources.ResourceString
import com.brimenex.inventorymanagement.template.scanner.ExitDialogArguments
import kotlinx.parcelize.parcelableCreator

data class TemplateArguments(
    val barcodeDetails: BarcodeDetails,
    val location: Location?,
    val scanType: ScanType,
    val screenTitle: String,
    val cardTitle: String,
    val nextButtonText: String,
    val completeButtonText: String,
    val imagesDir: String,
    val entrypoint: NavigationIdentifiers,
    val successMessage: ResourceString,
    val exitDialogArguments: ExitDialogArguments,
): Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TemplateArguments> {
            override fun createFromParcel(parcel: Parcel): TemplateArguments {
                return TemplateArguments(
                    barcodeDetails = parcelableCreator<BarcodeDetails>().createFromParcel(parcel),
                    location = if (parcel.readInt() == 0) null else parcelableCreator<Location>().createFromParcel(parcel),
                    scanType = ScanType.valueOf(parcel.readString()!!),
                    screenTitle = parcel.readString()!!,
                    cardTitle = parcel.readString()!!,
                    nextButtonText = parcel.readString()!!,
                    completeButtonText = parcel.readString()!!,
                    imagesDir = parcel.readString()!!,
                    entrypoint = NavigationIdentifiers.valueOf(parcel.readString()!!),
                    successMessage = parcelableCreator<ResourceString>().createFromParcel(parcel),
                    exitDialogArguments = parcelableCreator<ExitDialogArguments>().createFromParcel(parcel),
                )
            }

            override fun newArray(size: Int): Array<TemplateArguments?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        barcodeDetails.writeToParcel(dest, flags)
        if (location == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            location.writeToParcel(dest, flags)
        }
        dest.writeString(scanType.name)
        dest.writeString(screenTitle)
        dest.writeString(cardTitle)
        dest.writeString(nextButtonText)
        dest.writeString(completeButtonText)
        dest.writeString(imagesDir)
        dest.writeString(entrypoint.name)
        successMessage.writeToParcel(dest, flags)
        // This is the last field. Adding a new property needs a matching write here and a read at
        // the same position in createFromParcel.
        exitDialogArguments.writeToParcel(dest, flags)
    }
}
