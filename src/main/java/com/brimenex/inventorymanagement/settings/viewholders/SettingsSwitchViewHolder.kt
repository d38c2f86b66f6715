package com.brimenex.inventorymanagement.settings.viewholders

import com.brimenex.inventorymanagement.databinding.SwitchSettingsItemBinding
import com.brimenex.inventorymanagement.settings.SettingsAdapter
import com.brimenex.inventorymanagement.settings.SettingsItem

/**
 * Shows one switch row and forwards toggles to the adapter callback with the bound item.
 */
class SettingsSwitchViewHolder(val binding: SwitchSettingsItemBinding) :
    SettingsViewHolder<SettingsItem.SwitchItem>(binding) {
    override fun bind(item: SettingsItem.SwitchItem, callback: SettingsAdapter.Callback) {
        binding.apply {
            // The previous item's listener is dropped first, so setting isChecked for this item
            // does not report the change to the item the row showed before.
            toggle.setOnCheckedChangeListener(null)
            toggle.isChecked = item.isChecked
            title.text = item.title
            hint.hint = item.hint

            // The listener is set after isChecked, so restoring the saved state on rebind does not
            // fire a change back to the view model.
            toggle.setOnCheckedChangeListener { _, isChecked ->
                callback.onCheckedChanged(item, isChecked)
            }
        }
    }
}
