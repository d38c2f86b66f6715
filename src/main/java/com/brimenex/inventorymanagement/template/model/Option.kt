/*
 * Models one answer option, which can carry a nested answer set, and writes its Parcel by hand.
 * writeToParcel and createFromParcel must read and write the fields in the same order, so a new
 * field has to go at the same position in both.
 */
package com.brimenex.inventorymanagement.template.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

/**
 * One answer option; value holds the typed text, date or photo path once answered.
 */
@Serializable
data class Option(
    val id: String,
    val questionId: String,
    val parentId: String? = null,
    val message: String? = null,
    val value: Value? = null,
    val placeholder: String? = null,
    val imageUrl: String? = null,
    val nestedAnswerSet: AnswerSet? = null,
) : Parcelable {
    /**
     * Null when no value is set or the value is not a StringValue.
     */
    val stringValue: String?
        get() = (value as? Value.StringValue)?.value

    /**
     * False when there is no nested set or the nested set has no options.
     */
    val hasNestedOptions: Boolean
        get() = nestedAnswerSet?.options?.isNotEmpty() == true

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(questionId)
        dest.writeString(parentId)
        dest.writeString(message)
        dest.writeParcelable(value, flags)
        dest.writeString(placeholder)
        dest.writeString(imageUrl)
        dest.writeParcelable(nestedAnswerSet, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Option> = object : Parcelable.Creator<Option> {
            // Reads the fields in the order writeToParcel wrote them. The !! on id and questionId
            // holds because both are non-null on the writing side.
            override fun createFromParcel(source: Parcel): Option = Option(
                source.readString()!!,
                source.readString()!!,
                source.readString(),
                source.readString(),
                source.readParcelable(Value::class.java.classLoader),
                source.readString(),
                source.readString(),
                source.readParcelable(AnswerSet::class.java.classLoader),
            )

            override fun newArray(size: Int): Array<Option?> = arrayOfNulls(size)
        }
    }
}
