package com.brimenex.inventorymanagement.template.ui

import androidx.compose.runtime.Composable

/**
 * Recomposes [TemplateScreenQuestionGroupContentList] with the arguments it was first called with.
 */
internal class TemplateScreenLambda14(
	private val options: kotlin.collections.List<com.brimenex.inventorymanagement.template.model.Option>,
	private val questionEnterTransition: androidx.compose.animation.EnterTransition,
	private val questionExitTransition: androidx.compose.animation.ExitTransition,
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
	 * Each call renders the list exactly as captured; edits to the question group need a new
	 * instance to appear.
	 */
	@Composable
	operator fun invoke() {
		// The stored options list is handed over as itemsList, the only argument whose name
		// differs from its field.
		TemplateScreenQuestionGroupContentList(
		    itemsList = options,
		    questionEnterTransition = questionEnterTransition,
		    questionExitTransition = questionExitTransition,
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
