/*
 * Exposes a SyncSession's objects and network activity as LiveData for the sync screen. The
 * factory builds the model from the application's SyncSession and then calls setup, which
 * registers the listener and posts the first list. After a success, a failure or a stale removal,
 * the listener re-reads allObjects. Start and end of network work flip isSyncing. postValue lets
 * these callbacks run on any thread, and onCleared unregisters the listener so the session stops
 * calling into a dead model.
 */
package com.brimenex.inventorymanagement.sync

import android.app.Application

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.brimenex.inventorymanagement.main.AppSession
import com.brimenex.restsync.main.SyncSession
import com.brimenex.restsync.models.SyncObject

import kotlinx.coroutines.launch

class SyncMainModel(private val syncSession: SyncSession) : ViewModel() {
    var syncObjects = MutableLiveData<List<SyncObject>>()
        private set

    var isSyncing = MutableLiveData(false)

    private val listener = object : SyncSession.SyncListener {
        override fun successfullySynced(syncObject: SyncObject) {
            syncObjects.postValue(syncSession.allObjects())
        }

        // Pending additions do not refresh the list; it only updates after a sync outcome or a
        // removal.
        override fun pendingObjectAdded() {
        }

        override fun failedToSync(syncObject: SyncObject, reason: String) {
            syncObjects.postValue(syncSession.allObjects())
        }

        override fun staleObjectRemoved() {
            syncObjects.postValue(syncSession.allObjects())
        }

        override fun startedNetworkOperation() {
            isSyncing.apply { postValue(true) }
        }

        override fun endedNetworkOperation() {
            isSyncing.apply { postValue(false) }
        }
    }

    private fun setup() {
        syncSession.addListener(listener)
        syncObjects.postValue(syncSession.allObjects())
    }

    /**
     * Runs in viewModelScope, so an unfinished retry is cancelled when the model is cleared.
     */
    fun retrySync() {
        viewModelScope.launch {
            syncSession.retryFailedObjects()
        }
    }

    override fun onCleared() {
        // Must mirror addListener in setup, or the session would keep this model reachable after
        // it is cleared.
        syncSession.removeListener(listener)
        super.onCleared()
    }

    companion object {
        val FACTORY: ViewModelProvider.Factory =
            viewModelFactory {
                initializer {
                    SyncMainModel(
                        AppSession.withInstance(get(APPLICATION_KEY) as Application).syncSession
                    ).also {
                        // setup runs only after construction, so the listener and first post
                        // happen once per model instance.
                        it.setup()
                    }
                }
            }
    }
}
