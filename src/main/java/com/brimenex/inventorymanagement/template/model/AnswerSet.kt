package com.brimenex.inventorymanagement.template.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * type names the input: textbox, textfield, multi-photo, dropdown|searchable, date-entry,
 * dropdown, radio or checkbox; layout is "grid" or "list".
 */
@Parcelize
@Serializable
data class AnswerSet(
    val id: String? = null,
    val type: String,
    val layout: String? = null,
    val options: List<Option> = emptyList(),
    val constraints: Constraint? = null,
) : Parcelable {
    // Types answered by typing, which take the keyboard's Next action.
    val isEditable: Boolean
        get() = type in listOf("textbox", "textfield", "dropdown|searchable")
}
