/*
 * Renders one group of template questions as a scrolling, animated card. TemplateScreen wraps the
 * card in a Scaffold and an AnimatedVisibility; QuestionGroupCard stacks the title, subtitle,
 * questions and primary button; QuestionItem picks a widget for each question from its answer-set
 * type string. Data flows down from QuestionGroupState, and displayed values come from each
 * QuestionState's answer rather than from state kept here. User input flows back up only through
 * the callback lambdas, which are passed unchanged through every layer, mostly as a copy of an
 * Option carrying the new value. Show/hide animations for individual questions are switched on
 * only once the card's own entry animation has finished.
 */
package com.brimenex.inventorymanagement.template.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.components.ui.DateField
import com.brimenex.inventorymanagement.components.ui.LabeledDropdownMenu
import com.brimenex.inventorymanagement.components.ui.LabeledDropdownSearchable
import com.brimenex.inventorymanagement.components.ui.LabeledInputField
import com.brimenex.inventorymanagement.components.ui.LabeledInputFieldDefaults
import com.brimenex.inventorymanagement.components.ui.PrimaryButton
import com.brimenex.inventorymanagement.template.model.Answer
import com.brimenex.inventorymanagement.template.model.AnswerSet
import com.brimenex.inventorymanagement.template.model.Constraint
import com.brimenex.inventorymanagement.template.model.Option
import com.brimenex.inventorymanagement.template.model.Question
import com.brimenex.inventorymanagement.template.model.QuestionGroupState
import com.brimenex.inventorymanagement.template.model.QuestionState
import com.brimenex.inventorymanagement.template.model.QuestionVisibility
import com.brimenex.inventorymanagement.template.model.Value
import com.brimenex.inventorymanagement.theme.HubTheme

/**
 * Entry point for a question group. Every callback defaults to a no-op, so a caller wires up only
 * the interactions its question types need; an unwired callback silently drops that input.
 */
@Composable
fun TemplateScreen(
    modifier: Modifier = Modifier,
    state: QuestionGroupState,
    onPrimaryButtonClick: () -> Unit = {},
    onDropdownSearchableInputChanged: (String, Question) -> Unit = { _, _ -> },
    onTextFieldTextChanged: (Option) -> Unit = {},
    onDateSelected: (Option) -> Unit = {},
    onRadioOptionSelected: (Option) -> Unit = {},
    onDropdownOptionSelected: (Option) -> Unit = {},
    onCheckboxOptionSelected: (Option) -> Unit = {},
    onCheckboxOptionDeselected: (Option) -> Unit = {},
    onAddImageClicked: (Option) -> Unit = {},
    onPhotoClicked: (Option, List<Option>) -> Unit = { _, _ -> },
    onTrashIconClicked: (Option) -> Unit = {}
) {
    // The Scaffold supplies the themed background, and its content padding is handed to the card
    // rather than applied here, so the scrollable card can apply it inside its own scroll
    // modifier.
    Scaffold(
        modifier = modifier,
        containerColor = HubTheme.colors.background
    ) { scaffoldPadding ->

        val inspectionMode = LocalInspectionMode.current
        // Keyed on the group id, so a new group gets a fresh transition state and replays the
        // card's entry animation, while recompositions of the same group keep the existing state.
        // Outside inspection mode it starts at false with target true, so the card animates in; in
        // inspection mode it starts already true, so a static preview shows the card without
        // waiting on an animation.
        val transitionState = remember(state.id) {
            MutableTransitionState(inspectionMode).apply { targetState = true }
        }

        // Custom enter/exit transitions for the questions, only once the card animation is idle
        val enterTransition = if (transitionState.isIdle) {
            // While the card is still sliding in, questions use no transition of their own, so
            // they appear as part of the card instead of expanding separately on top of it. isIdle
            // is re-read on each recomposition, and once the card settles later visibility changes
            // expand and fade from the top.
            expandVertically(expandFrom = Alignment.Top) + fadeIn()
        } else {
            EnterTransition.None
        }

        // Mirrors the enter choice: once the card is idle, hidden questions collapse upward and
        // fade; until then they vanish without animation.
        val exitTransition = if (transitionState.isIdle) {
            shrinkVertically(shrinkTowards = Alignment.Top) + fadeOut()
        } else {
            ExitTransition.None
        }

        // Animates the whole card: it slides, expands and fades in when the transition state moves
        // to true.
        AnimatedVisibility(
            visibleState = transitionState,
            enter = slideInVertically() + expandVertically() + fadeIn(),
            exit = slideOutVertically() + shrinkVertically() + fadeOut()
        ) {
            QuestionGroupCard(
                padding = scaffoldPadding,
                state = state,
                enterTransition = enterTransition,
                exitTransition = exitTransition,
                onPrimaryButtonClick = onPrimaryButtonClick,
                onDropdownSearchableInputChanged = onDropdownSearchableInputChanged,
                onTextFieldTextChanged = onTextFieldTextChanged,
                onDateSelected = onDateSelected,
                onRadioOptionSelected = onRadioOptionSelected,
                onDropdownOptionSelected = onDropdownOptionSelected,
                onCheckboxOptionSelected = onCheckboxOptionSelected,
                onCheckboxOptionDeselected = onCheckboxOptionDeselected,
                onAddImageClicked = onAddImageClicked,
                onPhotoClicked = onPhotoClicked,
                onTrashIconClicked = onTrashIconClicked
            )
        }
    }
}

/**
 * Lays out one group as a single scrollable column: optional title, optional subtitle, then the
 * questions, then the footer button, all spaced 32dp apart.
 */
@Composable
internal fun QuestionGroupCard(
    modifier: Modifier = Modifier,
    padding: PaddingValues = PaddingValues(),
    state: QuestionGroupState,
    enterTransition: EnterTransition,
    exitTransition: ExitTransition,
    onPrimaryButtonClick: () -> Unit,
    onDropdownSearchableInputChanged: (String, Question) -> Unit,
    onTextFieldTextChanged: (Option) -> Unit,
    onDateSelected: (Option) -> Unit,
    onRadioOptionSelected: (Option) -> Unit,
    onDropdownOptionSelected: (Option) -> Unit,
    onCheckboxOptionSelected: (Option) -> Unit,
    onCheckboxOptionDeselected: (Option) -> Unit,
    onAddImageClicked: (Option) -> Unit,
    onPhotoClicked: (Option, List<Option>) -> Unit,
    onTrashIconClicked: (Option) -> Unit
) {
    // Modifier order matters. Scroll comes first so everything scrolls; the scaffold padding and
    // the first 16dp sit outside the background and act as a margin. The rounded surface is drawn
    // next, and the last 16dp pads the content inside it. Moving the background before the first
    // padding would paint the margin too.
    Column(
        modifier = modifier
            .verticalScroll(rememberScrollState())
            .padding(padding)
            .padding(16.dp)
            .fillMaxWidth()
            .background(HubTheme.colors.surface, RoundedCornerShape(8.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(32.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // An empty title is skipped entirely, which also avoids an extra 32dp gap from spacedBy.
        if (state.title.isNotEmpty()) {
            Text(
                text = state.title,
                style = HubTheme.typography.subtitleMedium
            )
        }

        // Same rule as the title: an empty subtitle emits nothing. It uses the same text style as
        // the title.
        if (state.subTitle.isNotEmpty()) {
            Text(
                text = state.subTitle,
                style = HubTheme.typography.subtitleMedium
            )
        }

        // Questions emits one AnimatedVisibility per question directly into this Column, so the
        // 32dp spacing applies between individual questions as well.
        Questions(
            questions = state.questions,
            enterTransition = enterTransition,
            exitTransition = exitTransition,
            onDropdownSearchableInputChanged = onDropdownSearchableInputChanged,
            onTextFieldTextChanged = onTextFieldTextChanged,
            onDateSelected = onDateSelected,
            onRadioOptionSelected = onRadioOptionSelected,
            onDropdownOptionSelected = onDropdownOptionSelected,
            onCheckboxOptionSelected = onCheckboxOptionSelected,
            onCheckboxOptionDeselected = onCheckboxOptionDeselected,
            onAddImageClicked = onAddImageClicked,
            onPhotoClicked = onPhotoClicked,
            onTrashIconClicked = onTrashIconClicked
        )

        // The button's text and its enabled and loading flags come straight from the group state;
        // the screen does not derive them from the answers.
        CardFooter(
            buttonText = state.primaryButtonText,
            enabled = state.isPrimaryButtonEnabled,
            loading = state.isPrimaryButtonLoading,
            onClick = onPrimaryButtonClick
        )
    }
}

/**
 * Renders the questions in list order, each inside its own AnimatedVisibility. This lets a
 * question that becomes visible or hidden animate in place without affecting the others.
 */
@Composable
private fun Questions(
    questions: List<QuestionState>,
    enterTransition: EnterTransition,
    exitTransition: ExitTransition,
    onDropdownSearchableInputChanged: (String, Question) -> Unit,
    onTextFieldTextChanged: (Option) -> Unit,
    onDateSelected: (Option) -> Unit,
    onRadioOptionSelected: (Option) -> Unit,
    onDropdownOptionSelected: (Option) -> Unit,
    onCheckboxOptionSelected: (Option) -> Unit,
    onCheckboxOptionDeselected: (Option) -> Unit,
    onAddImageClicked: (Option) -> Unit,
    onPhotoClicked: (Option, List<Option>) -> Unit,
    onTrashIconClicked: (Option) -> Unit
) {
    // The destructuring relies on QuestionState's component order: question, answer, then the
    // visibility flag.
    questions.forEachIndexed { index, questionState ->
        val (question, answer, visibility) = questionState

        // The keyboard action looks one question ahead. If the next question's answer set is
        // editable, it shows Next; otherwise it shows Default. For the last question, getOrNull
        // returns null, the comparison with true is false, and the result is Default. The check
        // ignores whether that next question is currently visible.
        val imeAction = if (questions.getOrNull(index + 1)?.question?.answerSet?.isEditable == true) {
            ImeAction.Next
        } else {
            ImeAction.Default
        }

        // visibility is the per-question flag; the enter and exit transitions are the
        // card-idle-dependent ones chosen in TemplateScreen.
        AnimatedVisibility(
            visible = visibility,
            enter = enterTransition,
            exit = exitTransition
        ) {
            // Full width so every question's widget lines up within the card's inner padding.
            QuestionItem(
                modifier = Modifier.fillMaxWidth(),
                question = question,
                answer = answer,
                imeAction = imeAction,
                onDropdownSearchableInputChanged = onDropdownSearchableInputChanged,
                onTextFieldTextChanged = onTextFieldTextChanged,
                onDateSelected = onDateSelected,
                onRadioOptionSelected = onRadioOptionSelected,
                onDropdownOptionSelected = onDropdownOptionSelected,
                onCheckboxOptionSelected = onCheckboxOptionSelected,
                onCheckboxOptionDeselected = onCheckboxOptionDeselected,
                onAddImageClicked = onAddImageClicked,
                onPhotoClicked = onPhotoClicked,
                onTrashIconClicked = onTrashIconClicked
            )
        }
    }
}

/**
 * Full-width row that holds only the primary button.
 */
@Composable
private fun CardFooter(
    modifier: Modifier = Modifier,
    buttonText: String,
    enabled: Boolean,
    loading: Boolean,
    onClick: () -> Unit,
) {
    // The Box spans the card's width so the button can be aligned to the bottom end corner instead
    // of the start.
    Box(modifier = modifier.fillMaxWidth()) {
        PrimaryButton(
            modifier = Modifier.align(Alignment.BottomEnd),
            text = buttonText,
            enabled = enabled,
            isLoading = loading,
            onClick = onClick
        )
    }
}

/**
 * Dispatches on answerSet.type to one widget per question and turns each widget's raw output back
 * into the callback shape the screen exposes. Text and date answers send a copy of the set's first
 * option with a StringValue; dropdown and radio send the matching Option; the searchable dropdown
 * sends the typed string with its Question.
 */
@Composable
private fun QuestionItem(
    modifier: Modifier = Modifier,
    question: Question,
    answer: Answer,
    imeAction: ImeAction = ImeAction.Default,
    onDropdownSearchableInputChanged: (String, Question) -> Unit,
    onTextFieldTextChanged: (Option) -> Unit,
    onDateSelected: (Option) -> Unit,
    onRadioOptionSelected: (Option) -> Unit,
    onDropdownOptionSelected: (Option) -> Unit,
    onCheckboxOptionSelected: (Option) -> Unit,
    onCheckboxOptionDeselected: (Option) -> Unit,
    onAddImageClicked: (Option) -> Unit,
    onPhotoClicked: (Option, List<Option>) -> Unit,
    onTrashIconClicked: (Option) -> Unit
) {
    // A question with no message gets an empty label rather than a null.
    val questionText = question.message ?: ""
    val answerSet = question.answerSet
    val constraints = answerSet.constraints
    val options = answerSet.options
    // Options without a message are dropped, so this list can be shorter than options. Selections
    // are therefore mapped back by message text, never by index. It is recomputed only when the
    // options list changes.
    val stringOptions = remember(options) { options.mapNotNull { it.message } }
    // Only the answer's first option is shown as the selection. An unanswered question yields an
    // empty string, which matches no option label.
    val selectedOption = answer.getFirstOption()?.message ?: ""

    when (answerSet.type) {

        "textbox", "textfield" -> {

            // Text answers use the set's first option as a template for the submitted value.
            // first() throws on an empty options list, so a text answer set must carry at least
            // one option.
            val option = options.first()

            // Keyboard type, icons and width all come from the constraint flags; see
            // getInputFieldAttributes.
            val inputFieldAttributes = getInputFieldAttributes(constraints)

            // Every change sends a copy of the template option whose value is replaced by the full
            // current text. Only "textfield" is single-line, so "textbox" accepts multiple lines.
            // A missing placeholder falls back to the default hint string.
            LabeledInputField(
                modifier = modifier,
                text = answer.getStringValue() ?: "",
                label = questionText,
                placeholder = option.placeholder ?: stringResource(id = R.string.edit_text_default_hint),
                keyboardOptions = KeyboardOptions(
                    keyboardType = inputFieldAttributes.keyboardType,
                    imeAction = imeAction
                ),
                width = inputFieldAttributes.widthFraction,
                singleLine = answerSet.type == "textfield",
                trailingIcon = inputFieldAttributes.trailingIcon?.let { resId ->
                    @Composable {
                        // Icons carry no content description.
                        Icon(painter = painterResource(resId), contentDescription = null)
                    }
                },
                leadingIcon = inputFieldAttributes.leadingIcon?.let { resId ->
                    @Composable {
                        Icon(painter = painterResource(resId), contentDescription = null)
                    }
                },
                onInputChanged = { text ->
                    onTextFieldTextChanged(option.copy(value = Value.StringValue(text)))
                }
            )
        }

        "multi-photo" -> {
            // Adding a photo passes the set's first option, which must exist. Tapping and removing
            // a photo forward the widget's own options untouched.
            PhotoQuestion(
                modifier = modifier,
                label = questionText,
                currentAnswer = answer,
                onAddClick = { onAddImageClicked(options.first()) },
                onOptionSelected = onPhotoClicked,
                onOptionRemoved = onTrashIconClicked
            )
        }

        "dropdown|searchable" -> {
            // Unlike the plain dropdown, this reports the raw selection string together with the
            // Question, not an Option. Typed text need not match any option, so resolving it is
            // left to the callback.
            LabeledDropdownSearchable(
                modifier = modifier,
                options = stringOptions,
                selection = selectedOption,
                label = questionText,
                keyboardOptions = KeyboardOptions(imeAction = imeAction),
                onSelectionChanged = { s ->
                    onDropdownSearchableInputChanged(s, question)
                }
            )
        }

        "date-entry" -> {

            // As with text answers, the first option is the template for the submitted date and
            // must exist.
            val option = options.first()

            // With null constraints, no minimum or maximum date is applied and the format falls
            // back to "MM/yy". The chosen date arrives already formatted and is sent as a
            // StringValue copy of the option.
            DateField(
                modifier = modifier,
                minDate = constraints?.minDate,
                maxDate = constraints?.maxDate,
                placeholder = option.placeholder ?: stringResource(id = R.string.edit_text_default_hint),
                format = constraints?.format ?: "MM/yy",
                label = questionText,
                selectedDateFormatted = answer.getStringValue() ?: "",
                onDateSelected = { text ->
                    onDateSelected(option.copy(value = Value.StringValue(text)))
                }
            )
        }

        "dropdown" -> {

            // The chosen label is mapped back to the first option with that exact message. If two
            // options share a message, the earlier one always wins; first throws if none matches.
            LabeledDropdownMenu(
                modifier = modifier,
                options = stringOptions,
                selection = selectedOption,
                label = questionText,
                widthFraction = LabeledInputFieldDefaults.WIDTH_FRACTION_SMALL,
                onOptionSelected = { s ->
                    onDropdownOptionSelected(options.first { it.message == s })
                }
            )
        }

        "radio" -> {
            // The options are laid out horizontally only when the answer set's layout is exactly
            // "grid". The chosen label is resolved back to an Option by message, the same way the
            // dropdown does it.
            RadioGroupQuestion(
                modifier = modifier,
                options = stringOptions,
                selectedOption = selectedOption,
                horizontal = answerSet.layout == "grid",
                message = questionText,
                title = question.promptTitle ?: "",
                onOptionSelected = { s ->
                    onRadioOptionSelected(options.first { it.message == s })
                }
            )
        }

        "checkbox" -> {
            // Checkboxes receive the full Option list instead of labels, along with separate
            // select and deselect callbacks and the photo callbacks. This lets the widget report
            // each toggle and handle option-level images itself.
            CheckboxQuestion(
                modifier = modifier,
                options = options,
                label = questionText,
                currentAnswer = answer,
                onOptionSelected = onCheckboxOptionSelected,
                onOptionDeselected = onCheckboxOptionDeselected,
                onAddImageClicked = onAddImageClicked,
                onPhotoClicked = onPhotoClicked,
                onTrashIconClicked = onTrashIconClicked
            )
        }

        // Unsupported answer types render nothing
        else -> {

        }
    }
}

/**
 * Derives input-field presentation from constraint flags; null constraints give a text keyboard,
 * no icons and the default width. The keyboard choice checks monetary before numeric. Example:
 * monetary and numeric both set gives a Decimal keyboard, a leading dollar icon, no trailing icon
 * and the small width. Percentage alone gives a Text keyboard with a trailing percent icon at the
 * default width.
 */
private fun getInputFieldAttributes(constraints: Constraint?): InputFieldAttributes {
    val numeric = constraints?.hasAttribute(Constraint.FORMAT_NUMERIC) ?: false
    val isPercentage = constraints?.hasAttribute(Constraint.FORMAT_PERCENTAGE) ?: false
    val isMonetary = constraints?.hasAttribute(Constraint.FORMAT_MONETARY) ?: false
    val keyboardType = when {
        isMonetary -> KeyboardType.Decimal
        numeric -> KeyboardType.Number
        else -> KeyboardType.Text
    }
    val trailingIcon = if (isPercentage) R.drawable.ic_percentage else null
    val leadingIcon = if (isMonetary) R.drawable.ic_dollar_sign else null
    // Width depends only on the numeric flag, so a monetary field without the numeric flag keeps
    // the default width.
    val widthFraction = if (numeric) LabeledInputFieldDefaults.WIDTH_FRACTION_SMALL else LabeledInputFieldDefaults.DEFAULT_WIDTH_FRACTION

    // Bundles the four derived values so QuestionItem can read them together.
    return InputFieldAttributes(
        keyboardType = keyboardType,
        trailingIcon = trailingIcon,
        leadingIcon = leadingIcon,
        widthFraction = widthFraction
    )
}

/**
 * The preview's first question is a grid radio answered "yes". The second is a textfield whose
 * only option has no placeholder, so it shows the default hint and an empty value. Both states
 * pass isVisible true, so both render.
 */
@Preview
@Composable
private fun TemplateScreenPreview() {
    HubTheme {
        // Renders a group whose second question shows for the first one's "yes"; inspection mode
        // makes the card start visible.
        TemplateScreen(
            state = QuestionGroupState(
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
                                initialState = "visible"
                            ),
                            message = "Is a license plate present?",
                            sortPriority = 1000,
                            required = "always",
                            answerSet = AnswerSet(
                                id = "c857408c-5b61-4a6a-baeb-76c1c9cde976",
                                type = "radio",
                                layout = "grid",
                                options = listOf(
                                    Option(
                                        id = "f6c02340-2f65-4a37-8c6b-d49f633f26c7",
                                        questionId = "5bd85f52-51e0-4e92-a3e8-f7296f6cf10e",
                                        message = "yes",
                                        value = Value.BooleanValue(true)
                                    ),
                                    Option(
                                        id = "7c52b68d-43c5-405d-86de-26cf18fb407d",
                                        questionId = "5bd85f52-51e0-4e92-a3e8-f7296f6cf10e",
                                        message = "no",
                                        value = Value.BooleanValue(false)
                                    )
                                )
                            )
                        ),
                        answer = Answer.singleChoice(
                            Option(
                                id = "f6c02340-2f65-4a37-8c6b-d49f633f26c7",
                                questionId = "5bd85f52-51e0-4e92-a3e8-f7296f6cf10e",
                                message = "yes",
                                value = Value.BooleanValue(true)
                            )
                        ),
                        isVisible = true
                    ),
                    QuestionState(
                        question = Question(
                            id = "a51178cc-c0b2-4f20-ba9b-8e08d457e449",
                            visibility = QuestionVisibility(
                                initialState = "hidden",
                                questionId = "5bd85f52-51e0-4e92-a3e8-f7296f6cf10e",
                                answerId = "f6c02340-2f65-4a37-8c6b-d49f633f26c7"
                            ),
                            message = "Plate number",
                            sortPriority = 900,
                            required = "when-visible",
                            answerSet = AnswerSet(
                                id = "87467782-afec-4cb5-bbcf-c474ebdac5a6",
                                type = "textfield",
                                options = listOf(
                                    Option(
                                        id = "74677619-cd00-4bc7-aaa7-0a13ab118b3b",
                                        questionId = "a51178cc-c0b2-4f20-ba9b-8e08d457e449"
                                    )
                                )
                            )
                        ),
                        answer = Answer.unanswered(),
                        isVisible = true
                    )
                )
            )
        )
    }
}
