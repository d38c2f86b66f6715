package com.brimenex.inventorymanagement.settings

import com.brimenex.inventorymanagement.R

/**
 * One row of the settings list; [layout] is the row's layout and doubles as its view type.
 */
sealed class SettingsItem(val layout: Int) {
    /**
     * As a data class, rows with equal fields compare equal.
     */
    data class SwitchItem(
        val isChecked: Boolean,
        val title: String,
        val hint: String,
        val key: String
    ) : SettingsItem(R.layout.switch_settings_item)
}
