/*
 * Draws a labelled, read-only dropdown whose field shows whatever selection the caller passes in,
 * while whether the menu is open lives only inside this composable. A pick is reported through
 * onOptionSelected and nothing else changes, so the field shows the new value only once the caller
 * passes it back as selection.
 */
package com.brimenex.inventorymanagement.components.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brimenex.inventorymanagement.theme.HubTheme

/**
 * A label over a read-only field that opens a menu of [options]; picking one reports it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LabeledDropdownMenu(
    modifier: Modifier = Modifier,
    options: List<String>,
    selection: String,
    label: String,
    widthFraction: Float = LabeledInputFieldDefaults.DEFAULT_WIDTH_FRACTION,
    onOptionSelected: (String) -> Unit,
) {
    // Remembered across recompositions but not saved, so a configuration change such as a rotation
    // closes an open menu.
    var expanded by remember { mutableStateOf(false) }
    Column(modifier = modifier.fillMaxWidth()) {
        Text(text = label, modifier = Modifier.padding(start = 8.dp), style = HubTheme.typography.labelMedium)
        Spacer(Modifier.height(4.dp))
        // onExpandedChange receives the state the box asks for, so a tap on the anchored field
        // flips the menu open or shut.
        ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }) {
            // PrimaryNotEditable makes a tap on the read-only field itself toggle the menu, since
            // no typing is expected.
            OutlinedInputField(
                modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable),
                text = selection,
                singleLine = true,
                readOnly = true,
                placeholder = "",
                width = widthFraction,
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            )
            // Tapping outside or pressing back only closes the menu; no option is reported.
            ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                // Rows follow the list order; duplicate strings show as separate rows that report
                // the same value.
                options.forEach { option ->
                    DropdownMenuItem(
                        text = { Text(text = option, style = HubTheme.typography.bodyMedium) },
                        onClick = {
                            expanded = false
                            onOptionSelected(option)
                        }
                    )
                }
            }
        }
    }
}
