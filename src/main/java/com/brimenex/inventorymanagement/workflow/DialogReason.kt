/*
 * Pairs each permission or location prompt with its image and text resources. The enum is
 * Parcelable by writing only the constant's name, so it can travel in a fragment's arguments
 * bundle.
 */
package com.brimenex.inventorymanagement.workflow

import android.os.Parcel
import android.os.Parcelable
import com.brimenex.inventorymanagement.R

enum class DialogReason(val imageResId: Int, val stringResId: Int): Parcelable {
    LOCATION_PERMISSION(R.drawable.location, R.string.dialog_enable_permission_location_text),
    LOCATION_TURNED_OFF(R.drawable.location, R.string.dialog_enable_turned_of_location_text),
    CAMERA_PERMISSION(R.drawable.camera, R.string.dialog_enable_permission_camera_text),
    IMAGES_PERMISSION(R.drawable.gallery, R.string.dialog_enable_permission_images_text);

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR = object: Parcelable.Creator<DialogReason> {
            // Restores the constant by name; a null string throws on the non-null assertion, and
            // an unknown name makes valueOf throw.
            override fun createFromParcel(parcel: Parcel) = valueOf(parcel.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<DialogReason>(size)
        }
    }
}
