package com.brimenex.inventorymanagement.template.ui

import androidx.compose.runtime.Composable

/**
 * Recomposes [ComponentInput] with the arguments it was first called with.
 */
internal class TemplateScreenLambda20(
	private val modifier: androidx.compose.ui.Modifier,
	private val question: com.brimenex.inventorymanagement.template.model.Question,
	private val answer: com.brimenex.inventorymanagement.template.model.Answer,
	private val index: kotlin.Int,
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
	 * Question, answer and index are fixed at construction, so this always redraws the same input
	 * row.
	 */
	@Composable
	operator fun invoke() {
		// Index is forwarded unchanged alongside question and answer, so the redrawn input keeps
		// the position it was first given.
		ComponentInput(
		    question = question,
		    answer = answer,
		    index = index,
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
