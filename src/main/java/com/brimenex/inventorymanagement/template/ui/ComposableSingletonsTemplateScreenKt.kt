package com.brimenex.inventorymanagement.template.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.template.model.Answer
import com.brimenex.inventorymanagement.template.model.AnswerSet
import com.brimenex.inventorymanagement.template.model.Option
import com.brimenex.inventorymanagement.template.model.Question
import com.brimenex.inventorymanagement.template.model.QuestionGroupState
import com.brimenex.inventorymanagement.template.model.QuestionState
import com.brimenex.inventorymanagement.template.model.QuestionVisibility
import com.brimenex.inventorymanagement.template.model.Value

/**
 * Holds one composable lambda that builds a two-question screen where the second question's
 * visibility refers to an option of the first.
 */
internal object `ComposableSingletons$TemplateScreenKt` {
    /**
     * The second question names the first question's id and its "yes" option id in its visibility,
     * with state "hidden" and answerDuration "when-visible". The first question is already
     * answered with that same "yes" option, an Option equal in every field to the one in its
     * answerMap. The sample therefore shows the plate-number question in the state tied to a "yes"
     * answer. displayOrder is 1000 for the first question and 900 for the second, so any sort by
     * that field puts them in the opposite order to the list. The screen-level arguments are
     * passed by position, so reordering QuestionGroupState's parameters would silently swap these
     * values. Only the button text comes from a string resource, which is why the lambda must run
     * in a composable context.
     */
    internal val lambda_1: @Composable () -> Unit = {
        TemplateScreen(
            screenState = QuestionGroupState(
                "123",
                stringResource(id = R.string.template_next_button_text),
                "Exercising barcode 123456",
                "License plate",
                true,
                false,
                listOf(
                    QuestionState(
                        question = Question(
                            id = "5bd85f52-51e0-4e92-a3e8-f7296f6cf10e",
                            visibility = QuestionVisibility(
                                state = "visible"
                            ),
                            text = "Is a license plate present?",
                            displayOrder = 1000,
                            answerDuration = "always",
                            questionGroup = AnswerSet(
                                id = "c857408c-5b61-4a6a-baeb-76c1c9cde976",
                                answerType = "radio",
                                layoutType = "grid",
                                answerMap = listOf(
                                    Option(
                                        id = "f6c02340-2f65-4a37-8c6b-d49f633f26c7",
                                        correctQuestionId = "5bd85f52-51e0-4e92-a3e8-f7296f6cf10e",
                                        label = "yes",
                                        value = Value.BooleanValue(true)
                                    ),
                                    Option(
                                        id = "7c52b68d-43c5-405d-86de-26cf18fb407d",
                                        correctQuestionId = "5bd85f52-51e0-4e92-a3e8-f7296f6cf10e",
                                        label = "no",
                                        value = Value.BooleanValue(false)
                                    )
                                )
                            )
                        ),
                        answer = Answer.singleChoice(
                            Option(
                                id = "f6c02340-2f65-4a37-8c6b-d49f633f26c7",
                                correctQuestionId = "5bd85f52-51e0-4e92-a3e8-f7296f6cf10e",
                                label = "yes",
                                value = Value.BooleanValue(true)
                            )
                        ),
                        isAnswered = true
                    ),
                    QuestionState(
                        question = Question(
                            id = "a51178cc-c0b2-4f20-ba9b-8e08d457e449",
                            visibility = QuestionVisibility(
                                state = "hidden",
                                correctQuestionId = "5bd85f52-51e0-4e92-a3e8-f7296f6cf10e",
                                optionId = "f6c02340-2f65-4a37-8c6b-d49f633f26c7"
                            ),
                            text = "Plate number",
                            displayOrder = 900,
                            answerDuration = "when-visible",
                            questionGroup = AnswerSet(
                                id = "87467782-afec-4cb5-bbcf-c474ebdac5a6",
                                answerType = "textfield",
                                answerMap = listOf(
                                    Option(
                                        id = "74677619-cd00-4bc7-aaa7-0a13ab118b3b",
                                        correctQuestionId = "a51178cc-c0b2-4f20-ba9b-8e08d457e449"
                                    )
                                )
                            )
                        ),
                        answer = Answer.unanswered(),
                        isAnswered = true
                    )
                )
            )
        )
    }
}
