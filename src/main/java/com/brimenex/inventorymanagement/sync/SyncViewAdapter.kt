/*
 * Shows a fixed list of sync objects as rows, inflating one SyncItemView per row from its binding.
 * The adapter never changes its list; the fragment swaps in a whole new adapter to show new data.
 */
package com.brimenex.inventorymanagement.sync

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.brimenex.inventorymanagement.databinding.SyncItemViewBinding
import com.brimenex.restsync.models.SyncObject

class SyncViewAdapter(
    private val dataSet: List<SyncObject>,
) : RecyclerView.Adapter<SyncItemView>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SyncItemView {
        return SyncItemView(
            SyncItemViewBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: SyncItemView, position: Int) {
        // Position is always within 0 until dataSet.size, as reported by getItemCount.
        holder.bind(dataSet[position])
    }

    override fun getItemCount() = dataSet.size
}
