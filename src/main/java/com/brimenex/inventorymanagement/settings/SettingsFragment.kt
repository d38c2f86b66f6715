/*
 * Shows the settings rows in a RecyclerView fed by the view model's LiveData and passes each
 * switch toggle back to the view model. It also turns on the action bar's up arrow, routes that
 * arrow to back navigation, and asks the activity to rebuild its menu when the fragment resumes
 * and pauses.
 */
package com.brimenex.inventorymanagement.settings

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
import com.brimenex.inventorymanagement.databinding.SettingsFragmentBinding
import com.brimenex.inventorymanagement.extensions.withActivityActionBar

/**
 * Lists the settings rows from [SettingsViewModel]; switch changes go back to the view model.
 */
class SettingsFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that span
     * throws.
     */
    private var _binding: SettingsFragmentBinding? = null
    private val binding get() = _binding!!

    private val viewModel: SettingsViewModel by viewModels { SettingsViewModel.FACTORY }

    /**
     * Built with the fragment, so it outlives each view; the view model itself is looked up lazily
     * on first use.
     */
    private val adapter = SettingsAdapter(object : SettingsAdapter.Callback {
        override fun onCheckedChanged(item: SettingsItem.SwitchItem, isChecked: Boolean) {
            viewModel.onCheckedChanged(item, isChecked)
        }
    })

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = SettingsFragmentBinding.inflate(inflater, container, false)
        withActivityActionBar {
            setDisplayHomeAsUpEnabled(true)
            title = getString(R.string.settings_title)
        }
        // The provider is tied to viewLifecycleOwner, so it is removed with the view and a fresh
        // one is added for the next view.
        addMenu()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.settingsList.layoutManager = LinearLayoutManager(requireActivity())
        binding.settingsList.adapter = adapter
        // Observing with viewLifecycleOwner stops delivering lists once the view is destroyed.
        viewModel.settingsItems.observe(viewLifecycleOwner) {
            adapter.submitList(it)
        }
    }

    // The activity hides menu_settings while this fragment is visible.
    override fun onResume() {
        super.onResume()
        requireActivity().invalidateOptionsMenu()
    }

    override fun onPause() {
        // Rebuilt again on pause so the activity menu no longer reflects this fragment.
        super.onPause()
        requireActivity().invalidateOptionsMenu()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy while the fragment waits on the back stack.
        _binding = null
    }

    private fun addMenu() {
        activity?.addMenuProvider(object : MenuProvider {
            // Adds no items; the provider exists only to handle the up arrow.
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                // The up arrow goes to the back dispatcher, so it behaves like back, including any
                // registered back callbacks.
                if (menuItem.itemId == android.R.id.home) {
                    activity?.onBackPressedDispatcher?.onBackPressed()
                    return true
                }
                // Returning false leaves other items to other handlers.
                return false
            }
        }, viewLifecycleOwner)
    }
}
