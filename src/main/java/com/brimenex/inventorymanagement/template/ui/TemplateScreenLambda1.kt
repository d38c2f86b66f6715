package com.brimenex.inventorymanagement.template.ui

import androidx.compose.runtime.Composable

/**
 * Recomposes [TemplateScreen] with the arguments it was first called with.
 */
internal class TemplateScreenLambda1(
	private val modifier: androidx.compose.ui.Modifier,
	private val state: com.brimenex.inventorymanagement.template.model.QuestionGroupState,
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
	/**
	 * The stored values are fixed at construction, so a changed state only shows once a new
	 * instance replaces this one.
	 */
	@Composable
	operator fun invoke() {
		// Modifier comes last here yet still reaches the modifier parameter, because every
		// argument is named.
		TemplateScreen(
		    state = state,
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
		    modifier = modifier
		    )
	}
}
