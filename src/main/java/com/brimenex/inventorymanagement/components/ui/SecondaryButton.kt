/*
 * Defines an outlined button drawn in HubTheme's primary colour, with a 1 dp primary border and
 * primary-coloured button text, plus a preview. It reads HubTheme.colors and HubTheme.typography,
 * so it must be composed inside HubTheme, as the preview is.
 */
package com.brimenex.inventorymanagement.components.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.brimenex.inventorymanagement.theme.HubTheme

@Preview
@Composable
private fun SecondaryButtonPreview() {
    HubTheme {
        // No onClick is given, so the default no-op lambda is used.
        SecondaryButton(
            text = "SECONDARY BUTTON",
        )
    }
}

@Composable
fun SecondaryButton(
    modifier: Modifier = Modifier,
    text: String,
    onClick: () -> Unit = {}
) {
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.height(48.dp),
        colors = ButtonDefaults.outlinedButtonColors(
            contentColor = HubTheme.colors.primary,
        ),
        border = BorderStroke(1.dp, HubTheme.colors.primary)
    ) {
        Text(
            text = text,
            color = HubTheme.colors.primary,
            style = HubTheme.typography.button
        )
    }
}
