/*
 * Draws a labelled text field with a suggestion menu: the text lives in local state, and the menu
 * lists only the options containing it, ignoring case. Every keystroke and every pick goes to
 * onSelectionChanged, so the caller sees partial text as well as finished choices. The local text
 * is seeded from selection once, on first composition, and later changes to selection do not
 * replace it.
 */
package com.brimenex.inventorymanagement.components.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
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
 * A label over an editable field with a menu of the [options] containing the typed text; every
 * typed text and every picked option is reported through [onSelectionChanged].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LabeledDropdownSearchable(
    modifier: Modifier = Modifier,
    options: List<String>,
    selection: String,
    label: String,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    onSelectionChanged: (String) -> Unit,
) {
    // The typed text is kept here: the caller's selection stays empty until the text matches.
    var text by remember { mutableStateOf(selection) }
    // Kept apart from the match check: the menu shows only while this is true and some option
    // matches, so text matching nothing hides the menu yet leaves this set.
    var expanded by remember { mutableStateOf(false) }
    // Recomputed on every recomposition; empty text matches all options. For example, "ca" keeps
    // "Cargo" and "Scan" but drops "Truck".
    val filtered = options.filter { it.contains(text, ignoreCase = true) }
    Column(modifier = modifier.fillMaxWidth()) {
        Text(text = label, modifier = Modifier.padding(start = 8.dp), style = HubTheme.typography.labelMedium)
        Spacer(Modifier.height(4.dp))
        // Box and menu share one condition so they agree; the trailing icon reads expanded alone,
        // so it can show open while no option matches.
        ExposedDropdownMenuBox(expanded = expanded && filtered.isNotEmpty(), onExpandedChange = { expanded = it }) {
            // PrimaryEditable lets the field take focus and keyboard input while still anchoring
            // the menu.
            OutlinedInputField(
                modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryEditable),
                text = text,
                singleLine = true,
                placeholder = "",
                keyboardOptions = keyboardOptions,
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
                onInputChanged = {
                    text = it
                    expanded = true
                    onSelectionChanged(it)
                },
            )
            // Dismissing clears expanded; the next keystroke sets it again.
            ExposedDropdownMenu(expanded = expanded && filtered.isNotEmpty(), onDismissRequest = { expanded = false }) {
                // A pick copies the option into the field, so afterwards the menu lists only
                // options that contain that option's text.
                filtered.forEach { option ->
                    DropdownMenuItem(
                        text = { Text(text = option, style = HubTheme.typography.bodyMedium) },
                        onClick = {
                            text = option
                            expanded = false
                            onSelectionChanged(option)
                        }
                    )
                }
            }
        }
    }
}
