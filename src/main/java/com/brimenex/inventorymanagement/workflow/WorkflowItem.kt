/*
 * Immutable description of one workflow entry; equality over all fields drives the adapter's
 * content diff.
 */
package com.brimenex.inventorymanagement.workflow

import com.brimenex.inventorymanagement.navigation.NavigationIdentifiers

data class WorkflowItem(
    val textResId: Int,
    val textArgs: List<String> = emptyList(),
    val iconResId: Int,
    val isEnabled: Boolean,
    val requiredLocation: Boolean,
    val supportsOfflineMode: Boolean = true,
    val navigationIdentifier: NavigationIdentifiers,
)
