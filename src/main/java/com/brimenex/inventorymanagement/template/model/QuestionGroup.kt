/*
 * Data for one question group, Parcelable through Parcelize and serializable with
 * kotlinx.serialization; every field except id has a default.
 */
package com.brimenex.inventorymanagement.template.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class QuestionGroup(
    val id: String,
    val questions: List<Question> = emptyList(),
    val title: String? = null,
    val nextGroupPath: AnswerNodePath = AnswerNodePath(),
) : Parcelable
