/*
 * Builds the settings screen's list and saves toggle changes. The factory gets the Application
 * from the creation extras and takes the preferences and analytics tracker from the app session.
 * On construction, a coroutine fills the list once from stored preferences. Each switch change is
 * written to preferences and then reported to analytics.
 */
package com.brimenex.inventorymanagement.settings

import android.app.Application

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.analytics.AnalyticsTracker
import com.brimenex.inventorymanagement.main.AppSession
import com.brimenex.inventorymanagement.persistence.preferences.HubPreferences

import kotlinx.coroutines.launch

class SettingsViewModel(
    private val hubPreferences: HubPreferences,
    private val stringProvider: (resId: Int) -> String,
    private val analyticsTracker: AnalyticsTracker
) : ViewModel() {

    companion object {
        /**
         * The creation extras must carry the Application or the cast fails, and string lookups go
         * through application::getString.
         */
        val FACTORY: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                val application = (this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as Application)

                val session = AppSession.withInstance(application)
                SettingsViewModel(session.hubPreferences, application::getString, session.analyticsTracker)
            }
        }
    }

    /**
     * Starts as an empty list, so observers see no rows until the coroutine in loadSettings
     * assigns the real list.
     */
    val settingsItems = MutableLiveData(emptyList<SettingsItem>())

    init {
        loadSettings()
    }

    fun onCheckedChanged(item : SettingsItem.SwitchItem, isChecked: Boolean) {
        viewModelScope.launch {
            // The preference is written before the analytics event, and the event's switch-state
            // property is the Boolean as text, for example "true".
            hubPreferences.setBoolean(item.key, isChecked)
            analyticsTracker.trackEvent(key = item.key, properties = mapOf(AnalyticsTracker.Attributes.SWITCH_STATE to isChecked.toString()))
        }
    }

    private fun loadSettings() {
        viewModelScope.launch {
            settingsItems.value = listOf(
                SettingsItem.SwitchItem(
                    isChecked = hubPreferences.isInventoryValidationEnabled(),
                    title = stringProvider(R.string.setting_inventory_validation_title),
                    hint = stringProvider(R.string.setting_inventory_validation_hint),
                    HubPreferences.INVENTORY_VALIDATION_KEY
                )
            )
        }
    }
}
