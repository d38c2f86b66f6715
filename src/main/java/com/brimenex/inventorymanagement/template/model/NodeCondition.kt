/*
 * Holds a question id and answer id pair that kotlinx.serialization can serialize and Android can
 * pass in a Parcel; writeToParcel writes both strings, and CREATOR reads them back in the same
 * order.
 */
package com.brimenex.inventorymanagement.template.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class NodeCondition(
    val questionId: String,
    val answerId: String,
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NodeCondition> = object : Parcelable.Creator<NodeCondition> {
            override fun createFromParcel(parcel: Parcel): NodeCondition {
                // Reads in the order writeToParcel wrote, so the first string becomes questionId;
                // a null string throws.
                return NodeCondition(
                    parcel.readString()!!,
                    parcel.readString()!!,
                )
            }

            override fun newArray(size: Int): Array<NodeCondition?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(questionId)
        dest.writeString(answerId)
    }
}
