package com.brimenex.inventorymanagement.template.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * The inspection template a barcode lookup carries; the first question group is where answering
 * starts.
 */
@Parcelize
@Serializable
data class TemplateModel(
    val id: Int,
    val version: Int? = null,
    val questionGroups: List<QuestionGroup>,
) : Parcelable {
    /**
     * Throws NoSuchElementException if questionGroups is empty.
     */
    val firstGroup: QuestionGroup
        get() = questionGroups.first()

    /**
     * Returns the first group with a matching id when ids repeat, and null when none matches.
     */
    fun getGroup(id: String): QuestionGroup? = questionGroups.firstOrNull { it.id == id }
}
