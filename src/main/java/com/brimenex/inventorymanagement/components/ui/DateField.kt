/*
 * Shows a read-only labeled field that opens a wheel date picker when it is focused or tapped, and
 * returns the picked date as a string in the caller's pattern. The field keeps no date of its own:
 * its text comes from selectedDateFormatted, so the caller must store what onDateSelected gives
 * and pass it back. The showDialog flag decides whether the picker is composed; focus and clicks
 * set it, and a pick or dismiss clears it.
 */
package com.brimenex.inventorymanagement.components.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import com.brimenex.inventorymanagement.theme.HubTheme
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException

@ScreenPreviews
@Composable
private fun DateFieldPreview() {
    HubTheme {
        DateField(
            placeholder = "MM/DD/YYYY",
            format = "MM/dd/yyyy",
            label = "Effective Date",
            selectedDateFormatted = "04/16/2026",
            onDateSelected = {}
        )
    }
}

@Composable
fun DateField(
    modifier: Modifier = Modifier,
    minDate: LocalDate? = null,
    maxDate: LocalDate? = null,
    placeholder: String,
    format: String,
    label: String,
    selectedDateFormatted: String,
    onDateSelected: (String) -> Unit,
) {
    var showDialog by remember { mutableStateOf(false) }

    val formatter = remember(format) {
        DateTimeFormatter.ofPattern(format)
    }

    // Any d or D in the pattern counts as day-aware, so "MM/dd/yyyy" gives true and "MM/yyyy"
    // gives false; false hides the day wheel and parses the text as a YearMonth.
    val isDayEnabled = remember(format) {
        format.contains("d", ignoreCase = true)
    }

    // Month-only formats resolve to the last day of the month; unparsable input falls back to today.
    val selectedDate = remember(selectedDateFormatted) {
        try {
            if (isDayEnabled) {
                LocalDate.parse(selectedDateFormatted, formatter)
            } else {
                YearMonth.parse(selectedDateFormatted, formatter)
                    .atEndOfMonth()
            }
        } catch (e: DateTimeParseException) {
            // An empty string, as before any pick, lands here, so the picker opens on today.
            LocalDate.now()
        }
    }

    val focusRequester = remember { FocusRequester() }

    LabeledInputField(
        modifier = modifier
            .focusRequester(focusRequester)
            .onFocusChanged { showDialog = it.isFocused }
            .focusable()
            .clickable {
                focusRequester.requestFocus()
                // Setting the flag here as well opens the picker on a tap even when the field
                // already has focus and no focus change fires.
                showDialog = true
            },
        text = selectedDateFormatted,
        label = label,
        singleLine = true,
        enabled = false,
        readOnly = true,
        placeholder = placeholder,
        onInputChanged = { }
    )

    if (showDialog) {
        // The state is remembered inside the if, so it is dropped on close and each opening starts
        // from the current selectedDate.
        val pickerState = rememberDatePickerWheelState(
            date = selectedDate,
            minDate = minDate,
            maxDate = maxDate,
        )

        DatePickerWheel(
            state = pickerState,
            onChange = { newDate ->
                showDialog = false

                onDateSelected(newDate.format(formatter))
            },
            supportsDays = isDayEnabled,
            onDismissRequest = { showDialog = false },
        )
    }
}
