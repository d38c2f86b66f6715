/*
 * Supplies rows for the facility list from inflated item-view bindings and forwards row taps, with
 * the row position, to a registered Listener. The listener is held through a weak reference so the
 * adapter does not keep it alive; once it is collected, taps are dropped.
 */
package com.brimenex.inventorymanagement.facilities

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brimenex.inventorymanagement.databinding.FacilityItemViewBinding
import java.lang.ref.WeakReference

class FacilityAdapter : RecyclerView.Adapter<FacilityAdapter.ItemView>() {

    private var listener: WeakReference<Listener>? = null

    interface Listener {
        fun onItemViewClick(v: View, position: Int)
    }

    fun setOnClickListener(listener: Listener) {
        this.listener = WeakReference(listener)
    }

    inner class ItemView(private val binding: FacilityItemViewBinding) : RecyclerView.ViewHolder(binding.root) {

        fun setupLayout() {
            binding.addressLine1.text = ""
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemView =
        FacilityItemViewBinding.inflate(LayoutInflater.from(parent.context), parent, false).run {
            ItemView(this)
        }

    override fun onBindViewHolder(holder: ItemView, position: Int) {
        holder.setupLayout()

        holder.itemView.setOnClickListener {
            listener?.get()?.onItemViewClick(it, position)
        }
    }

    override fun getItemCount(): Int {
        return 5
    }
}
