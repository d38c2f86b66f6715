/*
 * Groups the ten theme colors into one value, which HubTheme fills from color resources and
 * provides through LocalHubColors.
 */
package com.brimenex.inventorymanagement.theme

import androidx.compose.ui.graphics.Color

data class HubColors(
    val primary: Color,
    val primaryVariant: Color,
    val secondary: Color,
    val background: Color,
    val onPrimary: Color,
    val onSecondary: Color,
    val surface: Color,
    val text: Color,
    val hint: Color,
    val border: Color
)
