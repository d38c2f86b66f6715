/*
 * Supplies the fixed list of battery workflows, check and charge, as LiveData that the selection
 * fragment observes and passes to its adapter.
 */
package com.brimenex.inventorymanagement.battery

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.navigation.NavigationIdentifiers

class BatterySelectionViewModel : ViewModel() {
    /**
     * The LiveData starts with a value, so an observer receives the two items as soon as it is
     * attached; nothing here changes it later.
     */
    val batterySelectionItems: MutableLiveData<List<BatterySelectionItem>> =
        MutableLiveData(
            listOf(
                BatterySelectionItem(
                    R.string.battery_management_check,
                    R.drawable.ic_battery_check,
                    NavigationIdentifiers.BatteryCheck
                ),
                BatterySelectionItem(
                    R.string.battery_management_charge,
                    R.drawable.ic_battery_charge,
                    NavigationIdentifiers.BatteryCharge
                )
            )
        )

    companion object {
        // Builds the view model with no arguments; the fragment passes this factory to viewModels.
        val FACTORY: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                BatterySelectionViewModel()
            }
        }
    }
}
