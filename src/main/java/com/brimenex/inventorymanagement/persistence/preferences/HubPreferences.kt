/*
 * Reads and writes boolean flags in a SharedPreferences that is assigned from outside, running
 * each access on Dispatchers.IO. Until userPreferences is assigned, writes are dropped and reads
 * return false.
 */
package com.brimenex.inventorymanagement.persistence.preferences

import android.content.SharedPreferences
import androidx.core.content.edit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HubPreferences {

    companion object{
        const val INVENTORY_VALIDATION_KEY = "inventory_validation"
    }

    var userPreferences: SharedPreferences? = null

    /**
     * The androidx edit helper applies rather than commits by default, so the write is queued and
     * can finish after this returns.
     */
    suspend fun setBoolean(key: String, value: Boolean){
        userPreferences?.let {
            onIoDispatcher(it){ prefs ->
                prefs.edit{ putBoolean(key, value) }
            }
        }
    }

    suspend fun isInventoryValidationEnabled() = getBoolean(INVENTORY_VALIDATION_KEY)

    /**
     * A missing key also gives false, so an unset flag reads as disabled.
     */
    private suspend fun getBoolean(key: String): Boolean{
        return userPreferences?.let{
            onIoDispatcher(it){ prefs ->
                prefs.getBoolean(key,false)
            }
        }?: false
    }

    private suspend fun <T> onIoDispatcher(preferences: SharedPreferences, action: (preferences: SharedPreferences) -> T) =
        withContext(Dispatchers.IO) { action(preferences) }
}
