/*
 * Installs Compose content on a ComposeView after setting its composition disposal strategy. By
 * default the composition is disposed when the view tree's lifecycle owner is destroyed.
 */
package com.brimenex.inventorymanagement.extensions

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy

fun ComposeView.setContentWithStrategy(
    strategy: ViewCompositionStrategy = ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed,
    content: @Composable () -> Unit
) {
    // This is set before setContent, so the composition created there follows the chosen strategy.
    setViewCompositionStrategy(strategy)
    setContent(content)
}
