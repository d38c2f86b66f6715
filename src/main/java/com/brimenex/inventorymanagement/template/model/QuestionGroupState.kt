/*
 * Holds a group's texts, primary button flags and question states; all fields are required, with
 * no defaults.
 */
package com.brimenex.inventorymanagement.template.model

data class QuestionGroupState(
    val id: String,
    val primaryButtonText: String,
    val title: String,
    val subTitle: String,
    val isPrimaryButtonEnabled: Boolean,
    val isPrimaryButtonLoading: Boolean,
    val questions: List<QuestionState>
)
