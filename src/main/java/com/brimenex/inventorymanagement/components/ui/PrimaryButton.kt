/*
 * Draws a 48 dp high themed button that shows its text, or a progress spinner while isLoading is
 * true. It ignores clicks while loading or disabled, and its enabled and disabled colours come
 * from HubTheme's primary and secondary palette.
 */
package com.brimenex.inventorymanagement.components.ui

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brimenex.inventorymanagement.theme.HubTheme

@Composable
private fun PrimaryButtonPreview() {
  HubTheme {
  }
}

@Composable
fun PrimaryButton(
  modifier: Modifier = Modifier,
  text: String,
  enabled: Boolean = true,
  isLoading: Boolean = false,
  onClick: () -> Unit = {},
) {
  Button(
    onClick = onClick,
    modifier = modifier.height(48.dp),
    enabled = enabled && !isLoading,
    colors = ButtonDefaults.buttonColors(
      containerColor = HubTheme.colors.primary,
      contentColor = HubTheme.colors.onPrimary,
      disabledContainerColor = HubTheme.colors.secondary,
      disabledContentColor = HubTheme.colors.onSecondary,
    ),
  ) {
    if (isLoading) {
      // The spinner uses the secondary and onSecondary pair to match the disabled container shown
      // during loading.
      CircularProgressIndicator(
        modifier = Modifier.width(32.dp),
        trackColor = HubTheme.colors.secondary,
        color = HubTheme.colors.onSecondary,
      )
    } else {
      Text(
        text = text,
        color = HubTheme.colors.onPrimary,
        style = HubTheme.typography.button,
      )
    }
  }
}
