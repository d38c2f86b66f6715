/*
 * Lists workflow entries in a RecyclerView. Rows are matched by navigation identifier, and their
 * contents are compared by full data-class equality. Each bind formats the label, sets the icon
 * and routes clicks to itemClickListener, then applies enabled or disabled styling. Because
 * holders are recycled, each styling branch must reset every attribute the other one changes.
 */
package com.brimenex.inventorymanagement.workflow

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.databinding.WorkflowItemBinding

class WorkflowAdapter: ListAdapter<WorkflowItem, ViewHolder>(
    object : DiffUtil.ItemCallback<WorkflowItem>() {
        override fun areItemsTheSame(oldItem: WorkflowItem, newItem: WorkflowItem): Boolean {
            // Items with the same identifier count as the same row, so a changed label or enabled
            // flag is treated as an update rather than a removal plus an insertion.
            return oldItem.navigationIdentifier == newItem.navigationIdentifier
        }
        override fun areContentsTheSame(oldItem: WorkflowItem, newItem: WorkflowItem): Boolean {
            return oldItem == newItem
        }
    }
) {

    // The default ignores clicks. The bound lambda reads this property at click time, so assigning
    // it after binding still takes effect.
    var itemClickListener: (WorkflowItem) -> Unit = {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = WorkflowItemBinding
            .inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val context = holder.itemView.context
        val item = getItem(position)
        holder.itemView.setOnClickListener { itemClickListener(item) }
        holder.binding.workflowItemName.text =
            context.getString(item.textResId, *item.textArgs.toTypedArray())
        holder.binding.imageView.setImageDrawable(ContextCompat.getDrawable(context,item.iconResId))
        if (!item.isEnabled) disableHolder(holder) else enableHolder(holder)
    }

    // Undoes disableHolder when a holder shows an enabled item again (clicks were restored by
    // setOnClickListener above).
    private fun enableHolder(holder: ViewHolder) {
        val context = holder.itemView.context
        holder.binding.workflowItemName
            .setTextColor(ResourcesCompat.getColor(context.resources, R.color.slate_100, context.theme))
        holder.binding.imageView.imageTintList = null
    }

    // Greys the label, tints the icon orange and stops clicks for disabled items.
    private fun disableHolder(holder: ViewHolder) {
        val context = holder.itemView.context
        holder.binding.workflowItemName
            .setTextColor(ResourcesCompat.getColor(context.resources, R.color.grey_50, context.theme))
        holder.binding.imageView
            .imageTintList = ColorStateList.valueOf(
            ResourcesCompat.getColor(context.resources, R.color.orange_50, context.theme)
        )
        holder.itemView.isClickable = false
    }
}
