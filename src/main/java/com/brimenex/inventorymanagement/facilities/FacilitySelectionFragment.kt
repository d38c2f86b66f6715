/*
 * Shows a facility list with a search field in the app bar and, on a tap, opens the screen named
 * by the navigation argument it was created with. The destination name arrives as a string
 * argument and becomes a NavigationIdentifiers value on attach. Taps travel from the adapter's
 * listener into onItemViewClick, which swaps the container's fragment for the destination.
 */
package com.brimenex.inventorymanagement.facilities

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.databinding.FacilitySelectionFragmentBinding
import com.brimenex.inventorymanagement.navigation.FragmentHelper
import com.brimenex.inventorymanagement.navigation.NavigationIdentifiers

class FacilitySelectionFragment : Fragment(), FacilityAdapter.Listener {

    companion object {
        private const val TAG = "FacilitySelectionFragment"
        const val DESTINATION_KEY = "Destination"
    }
    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws.
     */
    private var _binding: FacilitySelectionFragmentBinding? = null
    private val binding
        get() = _binding!!

    private lateinit var adapter: FacilityAdapter

    private lateinit var destination: NavigationIdentifiers

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Without this argument destination stays uninitialized and onItemViewClick fails; a name
        // matching no constant makes valueOf throw.
        arguments?.getString(DESTINATION_KEY)?.also {
            destination = NavigationIdentifiers.valueOf(it)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FacilitySelectionFragmentBinding.inflate(inflater, container, false)

        adapter = FacilityAdapter()
        adapter.setOnClickListener(this)

        binding.facilityRecyclerView.adapter = adapter
        binding.facilityRecyclerView.layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)

        setupMenu()

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun setupMenu() {
        // Tied to the view lifecycle, so the provider is removed when the view is destroyed and
        // added again on the next onCreateView.
        activity?.addMenuProvider(menuProvider, viewLifecycleOwner)
    }

    override fun onDestroy() {
        super.onDestroy()
        activity?.removeMenuProvider(menuProvider)
        Log.e(TAG, "DESTROYING FRAGMENT")
    }

    private val menuProvider = object : MenuProvider {
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            menuInflater.inflate(R.menu.facility_search_menu, menu)

            val search = menu.findItem(R.id.facilitySearch)
            val searchView = search.actionView as SearchView
            searchView.setOnQueryTextListener(searchListener)
        }

        override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
            // Maps the up button to a back press; returning false for other items leaves them to
            // other handlers.
            return when (menuItem.itemId) {
                android.R.id.home -> {
                    activity?.onBackPressedDispatcher?.onBackPressed()
                    true
                }

                else -> false
            }
        }
    }

    private val searchListener = object : SearchView.OnQueryTextListener {
        // Both callbacks return true to mark the event handled; submission does nothing and text
        // changes are only logged.
        override fun onQueryTextSubmit(query: String?): Boolean {
            /* no-op */
            return true
        }

        override fun onQueryTextChange(newText: String?): Boolean {
            Log.i(TAG, "Search through list with text: $newText")
            return true
        }
    }

    override fun onItemViewClick(v: View, position: Int) {
        val nextFragment = FragmentHelper.fragmentForIdentifier(destination)
        val name = destination.name
        // Pops the entry named "FacilitySearch" and everything above it, if present, then pushes
        // the destination as an entry named after it.
        parentFragmentManager.popBackStack("FacilitySearch", FragmentManager.POP_BACK_STACK_INCLUSIVE)
        parentFragmentManager.beginTransaction()
            .replace(R.id.container, nextFragment)
            .addToBackStack(name)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .commit()
    }
}
