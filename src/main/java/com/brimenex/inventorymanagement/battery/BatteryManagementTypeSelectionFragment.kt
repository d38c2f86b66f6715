/*
 * Shows a list of battery workflows and opens the one the user taps. onCreateView inflates the
 * binding, sets up the action bar and the RecyclerView with its adapter, and registers the
 * home-button menu provider. onViewCreated then feeds the view model's item list into that
 * adapter. A tap goes from the adapter's click listener through transitionToWorkflow, which asks
 * FragmentHelper for the matching fragment and swaps it into R.id.container, naming the back-stack
 * entry after the item's navigation identifier. The binding exists only between onCreateView and
 * onDestroyView.
 */
package com.brimenex.inventorymanagement.battery

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.databinding.BatteryManagementTypeSelectionFragmentBinding
import com.brimenex.inventorymanagement.extensions.withActivityActionBar
import com.brimenex.inventorymanagement.navigation.FragmentHelper
import com.brimenex.inventorymanagement.navigation.NavigationIdentifiers

class BatteryManagementTypeSelectionFragment : Fragment() {

    private var _binding: BatteryManagementTypeSelectionFragmentBinding? = null
    /**
     * Non-null accessor that throws if used before onCreateView or after onDestroyView clears the
     * backing field.
     */
    private val binding get() = _binding!!

    private val batterySelectionViewModel: BatterySelectionViewModel by viewModels { BatterySelectionViewModel.FACTORY }
    private val itemViewOnClick: (BatterySelectionItem) -> Unit = { batterySelectionItem ->
        transitionToWorkflow(batterySelectionItem)
    }

    // Monitor home button. When pressed go back
    private val menuProvider = object : MenuProvider {
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        }

        // Returning true marks the home (up) click as consumed; any other item returns false so
        // other providers can handle it.
        override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
            if (menuItem.itemId == android.R.id.home) {
                activity?.onBackPressedDispatcher?.onBackPressed()
                return true
            }
            return false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        _binding = BatteryManagementTypeSelectionFragmentBinding.inflate(inflater, container, false)

        setupUI()
        setupMenu()

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupBindings()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun setupUI() {
        withActivityActionBar {
            setDisplayHomeAsUpEnabled(true)
            title = getString(R.string.battery_selection_title)
        }

        binding.batteryTypeRecyclerView.layoutManager = LinearLayoutManager(requireActivity())
        binding.batteryTypeRecyclerView.adapter =
            BatteryTypeSelectionAdapter().apply {
                itemClickListener = itemViewOnClick
            }
    }

    private fun setupMenu() {
        // The provider is tied to viewLifecycleOwner, so it is removed when the view is destroyed
        // and not added twice when the view is recreated from the back stack.
        activity?.addMenuProvider(menuProvider, viewLifecycleOwner)
    }

    private fun setupBindings() {
        // The cast relies on setupUI having installed a BatteryTypeSelectionAdapter before this
        // runs in onViewCreated.
        batterySelectionViewModel.batterySelectionItems.observe(viewLifecycleOwner) {
            (binding.batteryTypeRecyclerView.adapter as BatteryTypeSelectionAdapter)
                .submitList(it)
        }
    }

    private fun transitionToWorkflow(batterySelectionItem: BatterySelectionItem) {
        transitionWithFragment(
            FragmentHelper.fragmentForIdentifier(batterySelectionItem.navigationIdentifier),
            batterySelectionItem.navigationIdentifier
        )
    }

    private fun transitionWithFragment(fragment: Fragment, backStackId: NavigationIdentifiers? = null) {
        parentFragmentManager.beginTransaction()
            .replace(R.id.container, fragment)
            .apply {
                // With a null identifier nothing is added to the back stack, so Back would not
                // return to this list.
                backStackId?.name?.let { addToBackStack(it) }
            }
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .commit()
    }
}
