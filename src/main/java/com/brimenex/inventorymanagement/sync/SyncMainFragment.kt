/*
 * Shows the sync session's objects in a list and lets the user retry failed ones. The fragment
 * gets SyncMainModel from its factory, fills the recycler view with the model's current list, then
 * observes the model's LiveData. Each new list replaces the adapter, and each syncing flag toggles
 * the retry button. The binding exists only between onCreateView and onDestroyView. The up arrow
 * goes to the back dispatcher through a menu provider tied to the view lifecycle.
 */
package com.brimenex.inventorymanagement.sync

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager

import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.databinding.SyncViewFragmentBinding
import com.brimenex.inventorymanagement.extensions.withActivityActionBar
import com.brimenex.restsync.models.SyncObject

class SyncMainFragment : Fragment() {

    private var _binding: SyncViewFragmentBinding? = null

    /**
     * Throws if used before onCreateView or after onDestroyView, since _binding is null outside
     * that span.
     */
    private val binding get() = _binding!!

    private val model: SyncMainModel by viewModels { SyncMainModel.FACTORY }

    override fun onCreate(savedInstanceState: Bundle?) {
        requireActivity().invalidateOptionsMenu()
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = SyncViewFragmentBinding.inflate(inflater, container, false)
        withActivityActionBar {
            setDisplayHomeAsUpEnabled(true)
            title = getString(R.string.workflow_title)
        }
        // Registered here because the provider is bound to viewLifecycleOwner, so it goes away
        // with this view rather than with the activity.
        addMenu()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.recyclerView.layoutManager = LinearLayoutManager(requireActivity())
        // The model posts its first list with postValue, so the value can still be null here; an
        // empty list keeps the adapter valid until the observer delivers data.
        binding.recyclerView.adapter =
            SyncViewAdapter(model.syncObjects.value ?: mutableListOf<SyncObject>())
        binding.fabButton.setOnClickListener {
            model.retrySync()
        }
        binding.fabButton.isEnabled = model.isSyncing.value ?: true

        setupObservables()
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the view hierarchy be collected while the fragment itself may
        // live on.
        _binding = null
    }

    private fun setupObservables() {
        // A fresh adapter is built per emission instead of updating the old one, so every change
        // redraws the whole list.
        model.syncObjects.observe(viewLifecycleOwner) {
            binding.recyclerView.adapter =
                SyncViewAdapter(it ?: mutableListOf<SyncObject>())
        }
        model.isSyncing.observe(viewLifecycleOwner) {
            // The button is disabled while a network operation is running and enabled again when
            // it ends.
            binding.fabButton.isEnabled = !it
        }
    }

    private fun addMenu() {
        activity?.addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                // Only the home item is handled; returning false lets other menu providers process
                // the rest.
                if (menuItem.itemId == android.R.id.home) {
                    activity?.onBackPressedDispatcher?.onBackPressed()
                    return true
                }
                return false
            }
        }, viewLifecycleOwner)
    }
}
