/*
 * Carries one question group identifier string as an immutable value.
 */
package com.brimenex.inventorymanagement.template.model

data class QuestionsResult(
    val questionGroupIdentifier: String
)
