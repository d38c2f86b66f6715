/*
 * Holds one selectable battery workflow: string and drawable resource ids plus its navigation
 * target.
 */
package com.brimenex.inventorymanagement.battery

import com.brimenex.inventorymanagement.navigation.NavigationIdentifiers

data class BatterySelectionItem(
    val textResId: Int,
    val iconResId: Int,
    val navigationIdentifier: NavigationIdentifiers,
)
