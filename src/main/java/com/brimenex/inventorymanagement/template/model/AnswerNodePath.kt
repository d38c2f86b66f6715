/*
 * Holds an optional default path and an optional alternative node, serializable with
 * kotlinx.serialization and parcelable for Android. writeToParcel and CREATOR must match field
 * order: the string, then an int presence flag, then the alternative's own fields.
 */
package com.brimenex.inventorymanagement.template.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator
import kotlinx.serialization.Serializable

@Serializable
data class AnswerNodePath(
    val defaultPath: String? = null,
    val alternative: AlternativeNode? = null
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AnswerNodePath> = object : Parcelable.Creator<AnswerNodePath> {
            override fun createFromParcel(source: Parcel): AnswerNodePath {
                return AnswerNodePath(
                    source.readString(),
                    if (source.readInt() == 0) null else parcelableCreator<AlternativeNode>().createFromParcel(source)
                )
            }

            override fun newArray(size: Int): Array<AnswerNodePath?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(defaultPath)
        if (alternative == null) {
            // The 0 flag tells the reader to skip the nested node and use null.
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            alternative.writeToParcel(dest, flags)
        }
    }
}
