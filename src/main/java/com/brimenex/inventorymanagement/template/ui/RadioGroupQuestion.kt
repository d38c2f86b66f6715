/*
 * Renders a question as an optional title, a message and a radio group below them, passing the
 * tapped option string to the caller's callback, plus a themed preview with sample values.
 */
package com.brimenex.inventorymanagement.template.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brimenex.inventorymanagement.components.ui.RadioGroup
import com.brimenex.inventorymanagement.theme.HubTheme

/**
 * Preview uses the horizontal layout with "Option 1" preselected, wrapped in HubTheme, whose
 * typography the question reads.
 */
@Composable
private fun RadioGroupQuestionPreview() {
    HubTheme {
        RadioGroupQuestion(
            options = listOf("Option 1", "Option 2", "Option 3"),
            selectedOption = "Option 1",
            horizontal = true,
            message = "This is more info text",
            title = "This is the title"
        )
    }
}

/**
 * Holds no selection state itself: the marked option comes from selectedOption, and the default
 * onOptionSelected ignores taps.
 */
@Composable
fun RadioGroupQuestion(
    modifier: Modifier = Modifier,
    options: List<String>,
    selectedOption: String,
    horizontal: Boolean,
    message: String,
    title: String,
    onOptionSelected: (String) -> Unit = {},
) {
    Column(
        modifier = modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // An empty title skips the heading, and the message's top padding drops from 32dp to 0dp
        // so no gap is left.
        if (title.isNotEmpty()) {
            Text(
                text = title,
                style = HubTheme.typography.subtitleMedium
            )
        }
        Text(
            modifier = Modifier
                .padding(top = if (title.isNotEmpty()) 32.dp else 0.dp),
            text = message,
            style = HubTheme.typography.bodyLarge
        )
        // The group always sits 24dp below the message.
        RadioGroup(
            modifier = Modifier
                .padding(top = 24.dp),
            options = options,
            selectedOption = selectedOption,
            horizontal = horizontal,
            onSelected = onOptionSelected
        )
    }
}
