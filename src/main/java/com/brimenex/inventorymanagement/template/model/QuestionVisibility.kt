/*
 * Holds one visibility setting made of an initial state, a question id and an answer id, each an
 * optional string. The class can be saved with kotlinx.serialization and can also travel as an
 * Android Parcelable.
 */
package com.brimenex.inventorymanagement.template.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class QuestionVisibility(
    val initialState: String? = null,
    val questionId: String? = null,
    val answerId: String? = null
): Parcelable {
    companion object {
        const val HIDDEN = "hidden"
        const val VISIBLE = "visible"

        @JvmField
        val CREATOR = object : Parcelable.Creator<QuestionVisibility> {
            override fun createFromParcel(parcel: Parcel): QuestionVisibility {
                // Reads the three strings in the order writeToParcel writes them: initialState,
                // questionId, answerId. Swapping the order on either side would mix up the fields
                // without any error, and a null that was written comes back as null.
                return QuestionVisibility(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<QuestionVisibility?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(initialState)
        dest.writeString(questionId)
        dest.writeString(answerId)
    }
}
