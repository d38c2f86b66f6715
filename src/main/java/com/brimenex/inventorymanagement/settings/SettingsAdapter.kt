/*
 * Shows a list of SettingsItem rows in a RecyclerView. Each item's layout resource id is used as
 * its view type. onCreateViewHolder inflates the matching binding for that type, and
 * onBindViewHolder hands the item to the holder's typed bind along with the single Callback the
 * adapter was built with. DiffUtil matches old and new rows by item class and then compares their
 * contents with equals.
 */
package com.brimenex.inventorymanagement.settings

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.databinding.SwitchSettingsItemBinding
import com.brimenex.inventorymanagement.settings.viewholders.SettingsSwitchViewHolder
import com.brimenex.inventorymanagement.settings.viewholders.SettingsViewHolder

class SettingsAdapter(private val callback: Callback) :
    ListAdapter<SettingsItem, SettingsViewHolder<out SettingsItem>>(
        object : DiffUtil.ItemCallback<SettingsItem>() {
            override fun areItemsTheSame(
                oldItem: SettingsItem,
                newItem: SettingsItem
            ): Boolean {
                // Two items of the same class count as the same row, so a changed switch item is
                // rebound in place.
                return oldItem.javaClass == newItem.javaClass
            }

            override fun areContentsTheSame(
                oldItem: SettingsItem,
                newItem: SettingsItem
            ): Boolean {
                return oldItem == newItem
            }

        }) {

    override fun getItemViewType(position: Int): Int {
        // The layout id doubles as view type, so onCreateViewHolder can switch on it directly.
        return getItem(position).layout
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SettingsViewHolder<out SettingsItem> {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            R.layout.switch_settings_item -> {
                val binding = SwitchSettingsItemBinding.inflate(
                    inflater,
                    parent,
                    false
                )
                SettingsSwitchViewHolder(binding)
            }

            else -> throw IllegalArgumentException("Unknown item type $viewType")
        }
    }

    override fun onBindViewHolder(holder: SettingsViewHolder<out SettingsItem>, position: Int) {
        val item = getItem(position)
        // Holders without a matching branch are left unbound.
        when (holder) {
            is SettingsSwitchViewHolder -> bindItemToHolder(
                item,
                holder
            )
        }
    }

    private inline fun <reified ITEM : SettingsItem> bindItemToHolder(
        item: SettingsItem,
        holder: SettingsViewHolder<ITEM>
    ) {
        // ITEM is reified, so this cast is checked at runtime and throws if the item does not
        // match the holder's type.
        holder.bind(item as ITEM, callback)
    }

    interface Callback {
        /**
         * The same instance is passed to every bound holder.
         */
        fun onCheckedChanged(item: SettingsItem.SwitchItem, isChecked: Boolean)
    }
}
