package com.brimenex.inventorymanagement.template.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * required is "always", "when-visible" or "never"; questions are shown by descending sortPriority.
 */
@Parcelize
@Serializable
data class Question(
    val id: String,
    val version: Int? = null,
    val message: String? = null,
    val promptTitle: String? = null,
    val required: String? = null,
    val sortPriority: Int = 0,
    val visibility: QuestionVisibility = QuestionVisibility(),
    val answerSet: AnswerSet,
) : Parcelable
