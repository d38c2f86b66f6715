/*
 * Keeps one ViewModelStore for the whole process so that CheckInOutModel outlives any single
 * fragment, until clear() is called. The factory builds the model from the AppSession's hub
 * service and location client.
 */
package com.brimenex.inventorymanagement.checkinout

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import com.brimenex.inventorymanagement.main.AppSession

class CheckInOutViewModelStore(application: Application) : ViewModelStoreOwner {
    private val store = ViewModelStore()

    val factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
            // isAssignableFrom also accepts any supertype of CheckInOutModel; any other class
            // throws.
            if (modelClass.isAssignableFrom(CheckInOutModel::class.java)) {
                val appSession = AppSession.withInstance(application)
                val hubService = appSession.hubService
                val locationClient = appSession.locationClient
                @Suppress("UNCHECKED_CAST")
                return CheckInOutModel(
                    appSession,
                    hubService,
                    locationClient
                ) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }

    override val viewModelStore: ViewModelStore
        get() = store

    companion object {
        /**
         * The Application passed on the first call is kept; later arguments are ignored until
         * clear() resets this.
         */
        private var instance: CheckInOutViewModelStore? = null

        fun getInstance(application: Application): CheckInOutViewModelStore {
            if (instance == null) {
                instance = CheckInOutViewModelStore(application)
            }
            return instance!!
        }
        
        fun clear() {
            // Clearing the store lets its models run their cleanup, and nulling the instance makes
            // the next getInstance build a fresh store.
            instance?.viewModelStore?.clear()
            instance = null
        }
    }
}
