/*
 * Renders a photo-type template question: a header row with the title and an add button, then a
 * grid of the photos attached to the answer. PhotoQuestion takes the option keys of the answer's
 * selectedOptions for the grid and passes its three callbacks straight through, holding no state
 * of its own.
 */
package com.brimenex.inventorymanagement.template.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.brimenex.inventorymanagement.template.model.Answer
import com.brimenex.inventorymanagement.template.model.Option
import com.brimenex.inventorymanagement.template.model.Value
import com.brimenex.inventorymanagement.template.ui.photo.AddImageButton
import com.brimenex.inventorymanagement.template.ui.photo.TemplatePhotosGrid
import com.brimenex.inventorymanagement.theme.HubTheme

@Composable
private fun PhotoQuestionPreview() {
    HubTheme {
        val option = Option(
            id = "c4cef35c-2887-4353-bdc1-f9707b575f7e",
            questionId = "e56fab28-8373-4b00-83f9-3ff365665d35",
            value = Value.StringValue("123.jpg")
        )
        PhotoQuestion(
            modifier = Modifier.fillMaxWidth(),
            label = "Add photo/receipt",
            currentAnswer = Answer(
                (1..6).associate {
                    // Each copy changes only the value, from "1.jpg" through "6.jpg", so the six
                    // options stay distinct map keys even though they share the same id and
                    // questionId.
                    option.copy(value = Value.StringValue("$it.jpg")) to Answer.unanswered()
                }
            )
        )
    }
}

@Composable
fun PhotoQuestion(
    modifier: Modifier = Modifier,
    label: String,
    currentAnswer: Answer,
    onAddClick: () -> Unit = {},
    onOptionSelected: (Option, List<Option>) -> Unit = { _, _ -> },
    onOptionRemoved: (Option) -> Unit = {},
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Header(
            modifier = Modifier.fillMaxWidth(),
            title = label,
            onAddClick = onAddClick
        )
        val selectedOptions = currentAnswer.selectedOptions
        // With no selected options the grid is skipped entirely, leaving only the header. spacedBy
        // adds gaps only between children, so no empty space follows it.
        if (selectedOptions.isNotEmpty()) {
            // Only the map keys reach the grid, and the per-option answers stored as values are
            // dropped.
            val list = selectedOptions.keys.toList()
            TemplatePhotosGrid(
                modifier = Modifier.padding(start = 8.dp),
                options = list,
                onPhotoClicked = onOptionSelected,
                onTrashIconClicked = onOptionRemoved
            )
        }
    }
}

@Composable
private fun Header(
    modifier: Modifier,
    title: String,
    onAddClick: () -> Unit = {},
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Absolute.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {

        Text(
            text = title,
            style = HubTheme.typography.subtitleSmall,
        )

        AddImageButton(onClick = onAddClick)
    }
}
