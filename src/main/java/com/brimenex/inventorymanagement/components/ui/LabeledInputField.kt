package com.brimenex.inventorymanagement.components.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.theme.HubTheme

/**
 * The preview uses an empty text so the placeholder is what gets drawn.
 */
@Preview
@Composable
private fun LabeledInputFieldPreview() {
    HubTheme {
        LabeledInputField(
            text = "",
            label = "Label",
            onInputChanged = {}
        )
    }
}

/**
 * A composable for displaying a text field with appropriate styling, label, and optional icons.
 */
@Composable
fun LabeledInputField(
    modifier: Modifier = Modifier,
    text: String,
    label: String,
    singleLine: Boolean = true,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    width: Float = LabeledInputFieldDefaults.DEFAULT_WIDTH_FRACTION,
    trailingIcon: (@Composable () -> Unit)? = null,
    trailingIconColor: Color = HubTheme.colors.primary,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    leadingIcon: (@Composable () -> Unit)? = null,
    leadingIconColor: Color = HubTheme.colors.primary,
    placeholder: String = stringResource(id = R.string.edit_text_default_hint),
    onInputChanged: (newText: String) -> Unit
) {
    // The modifier applies to the whole label and field block. The same modifier is not passed to
    // the inner field, so it is applied only once.
    Column(
        modifier = modifier.fillMaxWidth()
    ) {
        // The start padding indents the label slightly in from the outlined field's edge.
        Text(
            text = label,
            modifier = Modifier.padding(start = 8.dp),
            style = HubTheme.typography.labelMedium,
        )

        Spacer(Modifier.height(4.dp))

        // LabeledInputField passes no keyboardActions, so the inner field falls back to
        // KeyboardActions.Default.
        OutlinedInputField(
            text = text,
            singleLine = singleLine,
            placeholder = placeholder,
            enabled = enabled,
            readOnly = readOnly,
            width = width,
            trailingIcon = trailingIcon,
            trailingIconColor = trailingIconColor,
            leadingIcon = leadingIcon,
            leadingIconColor = leadingIconColor,
            keyboardOptions = keyboardOptions,
            onInputChanged = onInputChanged
        )
    }
}

/**
 * A composable for displaying an outlined text field with appropriate styling and optional icons.
 */
@Composable
fun OutlinedInputField(
    modifier: Modifier = Modifier,
    text: String,
    singleLine: Boolean,
    placeholder: String,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    width: Float = LabeledInputFieldDefaults.DEFAULT_WIDTH_FRACTION,
    trailingIcon: (@Composable () -> Unit)? = null,
    trailingIconColor: Color = HubTheme.colors.primary,
    leadingIcon: (@Composable () -> Unit)? = null,
    leadingIconColor: Color = HubTheme.colors.primary,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    onInputChanged: (newText: String) -> Unit = {},
) {
    // Containers are transparent so the field shows whatever is behind it. The border uses one
    // colour for the focused, unfocused and disabled states, so focus is not marked by the
    // outline.
    val textColors = OutlinedTextFieldDefaults.colors(
        /**
         * Color of the input text field's container while focused and unfocused.
         */
        focusedContainerColor = Color.Transparent,
        unfocusedContainerColor = Color.Transparent,

        /**
         * Color of the cursor of a text field.
         */
        cursorColor = HubTheme.colors.primaryVariant,

        /**
         * Color of the text selection's highlight.
         */
        selectionColors = TextSelectionColors(
            handleColor = HubTheme.colors.secondary,
            backgroundColor = HubTheme.colors.secondary.copy(alpha = .4f)
        ),

        /**
         * Colors of the outline while focused, unfocused and disabled.
         */
        focusedBorderColor = HubTheme.colors.border,
        unfocusedBorderColor = HubTheme.colors.border,
        disabledBorderColor = HubTheme.colors.border,

        /**
         * The color of the leading icon while focused and unfocused.
         */
        focusedLeadingIconColor = leadingIconColor,
        unfocusedLeadingIconColor = leadingIconColor,

        /**
         * The color of the trailing icon while focused and unfocused.
         */
        focusedTrailingIconColor = trailingIconColor,
        unfocusedTrailingIconColor = trailingIconColor
    )

    // The field's modifier chain: the caller's modifier, then a
    // width fraction, then a height rule. With width 0.85 the field spans 85% of the Column's
    // width, and the Column is itself made full width, so the field stays narrower than the label
    // row.
    val fieldModifier = modifier.fillMaxWidth(width)
        .let {
            // Single-line fields get a fixed height so every field in a form lines up. Multi-line
            // fields only get a minimum height so they can grow as the text wraps.
            if (singleLine) {
                it.height(dimensionResource(id = R.dimen.edit_text_default_height))
            } else {
                it.heightIn(min = dimensionResource(id = R.dimen.template_text_box_min_height))
            }
        }

    // The value is fully controlled by the caller. If onInputChanged never updates the text passed
    // back in, typing has no visible effect. OutlinedInputField defaults onInputChanged to a
    // no-op, which suits read-only display.
    OutlinedTextField(
        value = text,
        onValueChange = { onInputChanged(it) },
        modifier = fieldModifier,
        enabled = enabled,
        readOnly = readOnly,
        textStyle = HubTheme.typography.bodyMedium,
        placeholder = { Text(text = placeholder, style = HubTheme.typography.bodyLargeHint) },
        leadingIcon = leadingIcon,
        trailingIcon = trailingIcon,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = singleLine,
        colors = textColors
    )
}
