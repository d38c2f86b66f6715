package com.brimenex.inventorymanagement.components.ui

import android.content.res.Configuration
import androidx.compose.ui.tooling.preview.Preview

/**
 * Previews a screen in light and dark mode.
 */
@Preview(name = "Light")
@Preview(name = "Dark", uiMode = Configuration.UI_MODE_NIGHT_YES)
annotation class ScreenPreviews
