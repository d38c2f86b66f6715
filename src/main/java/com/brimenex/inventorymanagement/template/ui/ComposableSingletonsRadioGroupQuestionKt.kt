package com.brimenex.inventorymanagement.template.ui

import androidx.compose.runtime.Composable

/**
 * Holds one composable lambda that shows a three-choice radio question with "Yes" already selected
 * and the control enabled.
 */
internal object `ComposableSingletons$RadioGroupQuestionKt` {
    internal val lambda_1: @Composable () -> Unit = {
        RadioGroupQuestion(
            options = listOf(
                "Yes",
                "No",
                "N/A",
            ),
            selectedOption = "Yes",
            enabled = true,
            questionText = "Did the vehicle start?",
            helperText = "Start the vehicle"
        )
    }
}
