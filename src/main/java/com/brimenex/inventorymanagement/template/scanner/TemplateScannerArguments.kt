/*
 * Holds the settings a template scanner screen is opened with and copies them across a Parcel by
 * hand. These include scan and workflow kinds, string resource ids for titles, buttons and the
 * success message, an image directory, the entry point and exit-dialog settings. writeToParcel and
 * Creator.createFromParcel must list the fields in the same order, so a change to one needs the
 * same change to the other.
 */
package com.brimenex.inventorymanagement.template.scanner

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.models.ScanType
import com.brimenex.inventorymanagement.navigation.NavigationIdentifiers
import com.brimenex.inventorymanagement.workflow.WorkflowType
import kotlinx.parcelize.parcelableCreator

/**
 * Only nextButtonResource has a default; every other argument must be given.
 */
data class TemplateScannerArguments(
    val scanType: ScanType,
    val workflowType: WorkflowType,
    @StringRes val screenTitleResource: Int,
    @StringRes val nextButtonResource: Int = R.string.template_next_button_text,
    @StringRes val completeButtonResource: Int,
    @StringRes val barcodeDetailsTitleResource: Int,
    @StringRes val barcodeDetailsPrimaryButtonResource: Int,
    @StringRes val barcodeDetailsSecondaryButtonResource: Int,
    @StringRes val successMessageResId: Int,
    val imagesDir: String,
    val entrypoint: NavigationIdentifiers,
    val exitDialogArguments: ExitDialogArguments
) : Parcelable {

    /**
     * Enums are written by name, so on reading a renamed or removed constant makes valueOf throw
     * IllegalArgumentException.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(scanType.name)
        writeString(workflowType.name)
        writeInt(screenTitleResource)
        writeInt(nextButtonResource)
        writeInt(completeButtonResource)
        writeInt(barcodeDetailsTitleResource)
        writeInt(barcodeDetailsPrimaryButtonResource)
        writeInt(barcodeDetailsSecondaryButtonResource)
        writeInt(successMessageResId)
        writeString(imagesDir)
        writeString(entrypoint.name)
        // The nested arguments go straight into this parcel with no class name written first, so
        // the reader must call the matching creator at this same point.
        exitDialogArguments.writeToParcel(this, flags)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<TemplateScannerArguments> {
        override fun createFromParcel(parcel: Parcel): TemplateScannerArguments = with(parcel) {
            // Fields are read in write order; each readString()!! throws NullPointerException if a
            // null string was stored.
            TemplateScannerArguments(
                scanType = ScanType.valueOf(readString()!!),
                workflowType = WorkflowType.valueOf(readString()!!),
                screenTitleResource = readInt(),
                nextButtonResource = readInt(),
                completeButtonResource = readInt(),
                barcodeDetailsTitleResource = readInt(),
                barcodeDetailsPrimaryButtonResource = readInt(),
                barcodeDetailsSecondaryButtonResource = readInt(),
                successMessageResId = readInt(),
                imagesDir = readString()!!,
                entrypoint = NavigationIdentifiers.valueOf(readString()!!),
                exitDialogArguments = parcelableCreator<ExitDialogArguments>().createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<TemplateScannerArguments?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TemplateScannerArguments> = Creator()
    }
}
