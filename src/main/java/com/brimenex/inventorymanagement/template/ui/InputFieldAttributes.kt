package com.brimenex.inventorymanagement.template.ui

import androidx.compose.ui.text.input.KeyboardType

/**
 * Represents the UI attributes for an input field.
 */
internal data class InputFieldAttributes(
    val keyboardType: KeyboardType,
    val trailingIcon: Int?,
    val leadingIcon: Int?,
    val widthFraction: Float,
)
