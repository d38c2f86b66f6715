package com.brimenex.inventorymanagement.workflow

import androidx.recyclerview.widget.RecyclerView
import com.brimenex.inventorymanagement.databinding.WorkflowItemBinding

/**
 * A row of the workflow and battery type lists.
 */
class ViewHolder(val binding: WorkflowItemBinding) : RecyclerView.ViewHolder(binding.root)
