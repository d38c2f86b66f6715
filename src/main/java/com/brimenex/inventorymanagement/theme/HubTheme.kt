/*
 * Reads the typography and colors provided by the nearest enclosing HubTheme call, or the locals'
 * placeholder defaults when none encloses the caller.
 */
package com.brimenex.inventorymanagement.theme

import androidx.compose.runtime.Composable

object HubTheme {

    val typography: HubTypography
        @Composable
        get() = LocalHubTypography.current

    val colors: HubColors
        @Composable
        get() = LocalHubColors.current
}
