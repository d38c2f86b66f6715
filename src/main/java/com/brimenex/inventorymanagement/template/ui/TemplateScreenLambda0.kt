package com.brimenex.inventorymanagement.template.ui

import androidx.compose.runtime.Composable

/**
 * Recomposes [QuestionGroupCard] with the arguments it was first called with.
 */
internal class TemplateScreenLambda0(
	private val modifier: androidx.compose.ui.Modifier,
	private val contentPadding: androidx.compose.foundation.layout.PaddingValues,
	private val state: com.brimenex.inventorymanagement.template.model.QuestionGroupState,
	private val questionEnterTransition: androidx.compose.animation.EnterTransition,
	private val questionExitTransition: androidx.compose.animation.ExitTransition,
	private val onPrimaryButtonClick: () -> kotlin.Unit,
	private val onDropdownSearchableInputChanged: (kotlin.String, com.brimenex.inventorymanagement.template.model.Question) -> kotlin.Unit,
	private val onTextFieldTextChanged: (com.brimenex.inventorymanagement.template.model.Option) -> kotlin.Unit,
	private val onDateSelected: (com.brimenex.inventorymanagement.template.model.Option) -> kotlin.Unit,
	private val onRadioOptionSelected: (com.brimenex.inventorymanagement.template.model.Option) -> kotlin.Unit,
	private val onDropdownOptionSelected: (com.brimenex.inventorymanagement.template.model.Option) -> kotlin.Unit,
	private val onCheckboxOptionSelected: (com.brimenex.inventorymanagement.template.model.Option) -> kotlin.Unit,
	private val onCheckboxOptionDeselected: (com.brimenex.inventorymanagement.template.model.Option) -> kotlin.Unit,
	private val onAddImageClicked: (com.brimenex.inventorymanagement.template.model.Option) -> kotlin.Unit,
	private val onPhotoClicked: (com.brimenex.inventorymanagement.template.model.Option, kotlin.collections.List<com.brimenex.inventorymanagement.template.model.Option>) -> kotlin.Unit,
	private val onTrashIconClicked: (com.brimenex.inventorymanagement.template.model.Option) -> kotlin.Unit
) {
	// Carries no state of its own, so each call draws the same card until a new instance is built
	// with new values.
	@Composable
	operator fun invoke() {
		// Named arguments map each stored value to the parameter of the same name, so reordering
		// the constructor or this call cannot swap two callbacks of the same type.
		QuestionGroupCard(
		    modifier = modifier,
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
		    onTrashIconClicked = onTrashIconClicked
		    )
	}
}
