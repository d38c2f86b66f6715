/*
 * Renders battery workflow items as rows of the shared workflow layout, each showing a text and an
 * icon loaded from resources. submitList hands a new list to ListAdapter, which diffs it with the
 * callback below before rebinding rows. onBindViewHolder wires each row's click to
 * itemClickListener with the item at that position.
 */
package com.brimenex.inventorymanagement.battery

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.brimenex.inventorymanagement.databinding.WorkflowItemBinding
import com.brimenex.inventorymanagement.workflow.ViewHolder

class BatteryTypeSelectionAdapter : ListAdapter<BatterySelectionItem, ViewHolder>(
    object : DiffUtil.ItemCallback<BatterySelectionItem>() {
        override fun areItemsTheSame(
            oldItem: BatterySelectionItem,
            newItem: BatterySelectionItem
        ): Boolean {
            return true
        }

        override fun areContentsTheSame(
            oldItem: BatterySelectionItem,
            newItem: BatterySelectionItem
        ): Boolean {
            // Data-class equality compares the text id, the icon id and the navigation identifier.
            return oldItem == newItem
        }
    }
) {
    // The listener is read at click time, so setting it after binding still takes effect; the
    // default ignores clicks.
    var itemClickListener: (BatterySelectionItem) -> Unit = { }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = WorkflowItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val context = holder.itemView.context
        val item = getItem(position)

        holder.itemView.setOnClickListener {
            itemClickListener(item)
        }
        holder.binding.workflowItemName.text = context.getString(item.textResId)
        holder.binding.imageView.setImageDrawable(ContextCompat.getDrawable(context, item.iconResId))
    }
}
