package com.brimenex.inventorymanagement.template.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import com.brimenex.inventorymanagement.template.model.Option
import com.brimenex.inventorymanagement.template.model.Question
import com.brimenex.inventorymanagement.template.model.QuestionGroupState

/**
 * Animated content of the Template screen: shows the current question group as a [QuestionGroupCard].
 */
@Suppress("UNUSED_PARAMETER", "ktlint:standard:function-naming")
@Composable
internal fun AnimatedVisibilityScope.TemplateScreenQuestionGroupContent(
	contentPadding: PaddingValues,
	state: QuestionGroupState,
	questionEnterTransition: EnterTransition,
	questionExitTransition: ExitTransition,
	onPrimaryButtonClick: () -> Unit,
	onDropdownSearchableInputChanged: (String, Question) -> Unit,
	onTextFieldTextChanged: (Option) -> Unit,
	onDateSelected: (Option) -> Unit,
	onRadioOptionSelected: (Option) -> Unit,
	onDropdownOptionSelected: (Option) -> Unit,
	onCheckboxOptionSelected: (Option) -> Unit,
	onCheckboxOptionDeselected: (Option) -> Unit,
	onAddImageClicked: (Option) -> Unit,
	onPhotoClicked: (
		option: Option,
		images: List<Option>,
	) -> Unit,
	onTrashIconClicked: (Option) -> Unit,
) {
	// No modifier is passed, so the card falls back to its own default modifier; padding and both
	// transitions are forwarded as received.
	QuestionGroupCard(
		contentPadding = contentPadding,
		state = state,
		questionEnterTransition = questionEnterTransition,
		questionExitTransition = questionExitTransition,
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
		onTrashIconClicked = onTrashIconClicked,
	)
}
