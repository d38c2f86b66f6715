/*
 * Groups seven Compose text styles into one immutable value, so a whole set can be passed,
 * compared or copied together.
 */
package com.brimenex.inventorymanagement.theme

import androidx.compose.ui.text.TextStyle

data class HubTypography(
    val bodyMedium: TextStyle,
    val bodyLarge: TextStyle,
    val subtitleMedium: TextStyle,
    val subtitleSmall: TextStyle,
    val button: TextStyle,
    val bodyLargeHint: TextStyle,
    val labelMedium: TextStyle
)
