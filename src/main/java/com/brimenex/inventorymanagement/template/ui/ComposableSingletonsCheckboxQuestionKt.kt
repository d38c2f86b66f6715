package com.brimenex.inventorymanagement.template.ui

import androidx.compose.runtime.Composable
import com.brimenex.inventorymanagement.template.model.Answer
import com.brimenex.inventorymanagement.template.model.AnswerSet
import com.brimenex.inventorymanagement.template.model.Option
import com.brimenex.inventorymanagement.template.model.Value

/**
 * Holds one composable lambda that builds a nested checkbox sample: Seats leads to a Stains
 * checkbox group, which leads to a multi-photo grid, and Glovebox leads straight to a multi-photo
 * grid.
 */
internal object `ComposableSingletons$CheckboxQuestionKt` {
    /**
     * The Answer tree mirrors the option tree: seats maps to a sub-answer keyed by stains, which
     * maps to photo entries; glovebox stays unanswered.
     */
    internal val lambda_1: @Composable () -> Unit = {
        val glovebox = Option(
            id = "6a2be997-b6b0-4bc2-9416-f9b04f926985",
            label = "Glovebox",
            correctQuestionId = "e56fab28-8373-4b00-83f9-3ff365665d35",
            value = Value.StringValue("Glovebox"),
            suffixQuestionGroup = AnswerSet(
                id = "e7261803-9b7c-426b-aa7a-dab7085f71be",
                answerType = "multi-photo",
                layoutType = "grid",
                answerMap = listOf(
                    Option(
                        id = "c4cef35c-2887-4353-bdc1-f9707b575f7e",
                        correctQuestionId = "e56fab28-8373-4b00-83f9-3ff365665d35",
                        value = Value.StringValue("456.jpg")
                    )
                )
            )
        )
        val photo = Option(
            id = "c4cef35c-2887-4353-bdc1-f9707b575f7e",
            correctQuestionId = "e56fab28-8373-4b00-83f9-3ff365665d35",
            value = Value.StringValue("123.jpg")
        )
        val stains = Option(
            id = "740d7920-3d28-4867-8c41-b71ae29f7c55",
            label = "Stains",
            correctQuestionId = "e56fab28-8373-4b00-83f9-3ff365665d35",
            value = Value.StringValue("Seats - Stains"),
            suffixQuestionGroup = AnswerSet(
                id = "e7261803-9b7c-426b-aa7a-dab7085f71be",
                answerType = "multi-photo",
                layoutType = "grid",
                answerMap = listOf(photo)
            )
        )
        val seats = Option(
            id = "b82ca558-6910-4b14-8cfa-25f0f541bffc",
            label = "Seats",
            correctQuestionId = "e56fab28-8373-4b00-83f9-3ff365665d35",
            value = Value.StringValue("Seats"),
            suffixQuestionGroup = AnswerSet(
                id = "cb572623-1de7-4173-a0ea-ba7639b128b2",
                answerType = "checkbox",
                layoutType = "list",
                answerMap = listOf(stains)
            )
        )
        CheckboxQuestion(
            options = listOf(seats, glovebox),
            questionText = "Select damage:",
            answer = Answer(
                mapOf(
                    seats to Answer(
                        mapOf(
                            // Six unanswered photo slots named 1.jpg .. 6.jpg
                            stains to Answer(
                                (1..6).associate {
                                    // copy keeps the photo's id and correctQuestionId and only
                                    // changes value, so the six keys differ by value alone, from
                                    // 1.jpg through 6.jpg. The associate call would keep only the
                                    // last of any keys that compare equal.
                                    photo.copy(value = Value.StringValue("$it.jpg")) to Answer.unanswered()
                                }
                            )
                        )
                    ),
                    glovebox to Answer.unanswered()
                )
            )
        )
    }
}
