/*
 * Pairs a Question with its Answer and a visibility flag.
 */
package com.brimenex.inventorymanagement.template.model

data class QuestionState(
    val question: Question,
    val answer: Answer,
    val isVisible: Boolean,
)
