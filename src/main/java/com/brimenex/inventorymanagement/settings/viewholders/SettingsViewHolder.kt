/*
 * Base settings row that holds a view binding's root and has each subclass bind one SettingsItem
 * type, routing user actions to the adapter callback.
 */
package com.brimenex.inventorymanagement.settings.viewholders

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

import com.brimenex.inventorymanagement.settings.SettingsAdapter
import com.brimenex.inventorymanagement.settings.SettingsItem

abstract class SettingsViewHolder<T: SettingsItem>(binding: ViewBinding) : RecyclerView.ViewHolder(binding.root) {
    abstract fun bind(item: T, callback: SettingsAdapter.Callback)
}
