package com.brimenex.inventorymanagement.components.ui

import androidx.compose.runtime.Composable

/**
 * Stored once as a composable value so the same "Home" button content is reused.
 */
private val secondaryButtonLambda: @Composable () -> Unit = {
        SecondaryNavbarButton(
            text = "Home",
            navRoute = ServerHub
        )
    }
