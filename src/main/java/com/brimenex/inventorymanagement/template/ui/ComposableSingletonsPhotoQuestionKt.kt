package com.brimenex.inventorymanagement.template.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.brimenex.inventorymanagement.template.model.Answer
import com.brimenex.inventorymanagement.template.model.Option
import com.brimenex.inventorymanagement.template.model.Value

/**
 * Holds one composable lambda that feeds PhotoQuestion six unanswered photo slots built from one
 * template option.
 */
internal object `ComposableSingletons$PhotoQuestionKt` {
    internal val lambda_1: @Composable () -> Unit = {
        val option = Option(
            id = "c4cef35c-2887-4353-bdc1-f9707b575f7e",
            correctQuestionId = "e56fab28-8373-4b00-83f9-3ff365665d35",
            value = Value.StringValue("123.jpg")
        )
        PhotoQuestion(
            modifier = Modifier.fillMaxWidth(),
            questionText = "Add photo/receipt",
            answer = Answer(
                (1..6).associate {
                    // Each key differs from the template only in value, giving 1.jpg through 6.jpg
                    // under the same id, so six entries survive in the map.
                    option.copy(value = Value.StringValue("$it.jpg")) to Answer.unanswered()
                }
            )
        )
    }
}
