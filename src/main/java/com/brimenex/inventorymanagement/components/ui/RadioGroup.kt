/*
 * Renders a single-choice list of labelled radio options, laid out as a row or a column.
 * RadioGroup chooses the container and marks it as a selectable group, and Options draws one
 * clickable row per option string. The selection is not stored here: the caller passes
 * selectedOption and gets the tapped option through onSelected, so the caller must update
 * selectedOption for a tap to show. Options are matched by string equality, so if none equals
 * selectedOption nothing is checked, and duplicates of it are all checked.
 */
package com.brimenex.inventorymanagement.components.ui

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.brimenex.inventorymanagement.theme.HubTheme

@Composable
fun RadioGroup(
    modifier: Modifier = Modifier,
    options: List<String>,
    selectedOption : String,
    horizontal: Boolean,
    onSelected: (String) -> Unit = {}
) {

    // The horizontal layout puts no space between options, while the vertical one spaces them 16dp
    // apart.
    if(horizontal)
    {
        Row(
            modifier= modifier.selectableGroup(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ){
            Options(
                options = options,
                onSelected = onSelected,
                selectedOption = selectedOption
            )
        }
    }
    else{
        Column(
            modifier= modifier.selectableGroup(),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
            ) {
            // This modifier is applied to each option's row, so in the vertical layout every row
            // spans the full width and the whole width can be tapped.
            Options(
                modifier= Modifier.fillMaxWidth(),
                options = options,
                onSelected = onSelected,
                selectedOption = selectedOption
            )
        }
    }
}

@Composable
private fun Options(
    modifier:Modifier = Modifier,
    options: List<String>,
    selectedOption : String,
    onSelected: (String) -> Unit
)
{
        options.forEach { option ->
            val isSelected = option == selectedOption
            // Each option gets its own remembered interaction source, tied to its position in the
            // loop; because indication is null, pressing a row shows no ripple.
            val interactionSource = remember(::MutableInteractionSource)
            // The whole row is the click target; the radio button itself only shows the state
            Row(
                modifier= modifier
                    .selectable(
                        selected = isSelected,
                        interactionSource = interactionSource,
                        indication = null,
                        role = Role.RadioButton,
                        onClick = { onSelected(option) })
                    .padding(horizontal = 16.dp)
            ,
                verticalAlignment = Alignment.CenterVertically,

                ) {
                // With onClick null the button takes no input of its own, so taps reach the row's
                // selectable.
                RadioButton(
                    selected = option == selectedOption,
                    onClick = null,
                    colors = RadioButtonDefaults.colors(
                        selectedColor = HubTheme.colors.primary,
                        unselectedColor = HubTheme.colors.primary
                    )
                )

                Text(
                    text= option,
                    style = HubTheme.typography.bodyMedium,
                    modifier= Modifier.padding(start = 16.dp)
                )

            }
        }
}

@Preview
@Composable
private fun RadioGroupPreview()
{
    HubTheme {
        // The default onSelected does nothing and selectedOption is fixed, so "Red" stays checked
        // when other options are tapped.
        RadioGroup(
            options = listOf("Red", "Blue", "White"),
            selectedOption = "Red",
            horizontal = false
        )
    }
}
