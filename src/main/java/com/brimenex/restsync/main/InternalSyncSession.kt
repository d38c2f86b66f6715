package com.brimenex.restsync.main

import android.content.Context

import com.brimenex.restsync.models.SyncObject
import com.brimenex.restsync.models.SyncStatus
import com.brimenex.restsync.persistence.SyncPersistence
import com.brimenex.restsync.sync.SyncManager
import com.brimenex.restsync.sync.SyncWorker

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class InternalSyncSession internal constructor(
    private val context: Context,
    private val config: SyncLib.Config,
    private val syncPersistence: SyncPersistence,
    private val syncManager: SyncManager
) : SyncSession, SyncManager.SyncManagerListener {
    private val mListeners = arrayListOf<WeakReference<SyncSession.SyncListener>>()
    val applicationId: String

    init {
        applicationId = config.applicationId
        // The manager holds this session only weakly, so it does not keep the session and its
        // Context alive.
        syncManager.listener = WeakReference(this)
    }

    /**
     * Entries are never pruned here, so the list keeps one slot per registration, and callers must
     * skip nulls.
     */
    override val listeners: ArrayList<SyncSession.SyncListener?>
        /**
         * Snapshot of all registered listeners. Entries whose listener has been collected are null.
         *
         * @return a new list with every registered listener.
         */
        get() {
            // This builds a copy, so a listener may add or remove listeners during a callback
            // without changing the list being iterated.
            val snapshot: ArrayList<SyncSession.SyncListener?> =
                ArrayList(mListeners.size)
            for (listener in mListeners) {
                snapshot.add(listener.get())
            }

            return snapshot
        }

    /**
     * Make sure that a listener doesn't already exist with the weak reference wrapper.
     *
     * @param listener instance to perform actions based on [SyncManager] execution.
     */
    override fun addListener(listener: SyncSession.SyncListener) {
        // Listeners are compared by equals on the referent, so an equal listener is not registered
        // twice.
        var foundWeakReference: WeakReference<SyncSession.SyncListener>? = null
        for (listenerReference in mListeners) {
            if (listenerReference.get() == listener) {
                foundWeakReference = listenerReference
                break
            }
        }

        if (null == foundWeakReference) {
            mListeners.add(WeakReference(listener))
        }

    }

    override fun removeListener(listener: SyncSession.SyncListener) {
        var foundWeakReference: WeakReference<SyncSession.SyncListener>? = null

        for (listenerReference in mListeners) {
            if (listenerReference.get() == listener) {
                foundWeakReference = listenerReference
                break
            }
        }
        val listenerPos = mListeners.indexOf(foundWeakReference)
        if (listenerPos >= 0) mListeners.removeAt(listenerPos)
    }

    private val displayableRegisteredTypes: List<String>
        /**
         * This is recomputed on every call from the manager's current registrations. Only types
         * with showInPending set are counted, so objects of hidden types never appear in the
         * pending or failed results.
         */
        private get() {
            val map = syncManager.registeredSyncObjects
            return map.filterValues { it.showInPending }
                .values.map { it.registrationId }
        }

    /**
     * The query runs on the IO dispatcher, so this can be awaited from the main thread.
     */
    override suspend fun pendingObjectsCount(): Int = withContext(Dispatchers.IO) {
        syncPersistence.getSyncObjects(
            SyncStatus.PENDING,
            applicationId,
            displayableRegisteredTypes
        )
            .size
    }

    override suspend fun failedObjectsCount(): Int = withContext(Dispatchers.IO) {
        syncPersistence.getSyncObjects(
            SyncStatus.FAILED,
            applicationId,
            displayableRegisteredTypes
        ).size
    }

    /**
     * This blocks the calling thread until the IO query returns.
     */
    @Throws(InterruptedException::class)
    override fun pendingObjects(): List<SyncObject> = runBlocking(Dispatchers.IO) {
        syncPersistence.getSyncObjects(
            SyncStatus.PENDING,
            applicationId,
            displayableRegisteredTypes
        )
    }

    @Throws(InterruptedException::class)
    override fun failedObjects(): List<SyncObject> = runBlocking(Dispatchers.IO) {
        syncPersistence.getSyncObjects(
            SyncStatus.FAILED,
            applicationId,
            displayableRegisteredTypes
        )
    }

    /**
     * Unlike the pending and failed queries, this one is not filtered by displayable registration
     * types.
     */
    override fun allObjects(): List<SyncObject> = runBlocking(Dispatchers.IO) {
        syncPersistence.getAll(
            applicationId
        )
    }

    /**
     * Unlike the other queries, this one is not scoped to applicationId.
     */
    override suspend fun fetchStaleByDays(numDays: Long): List<SyncObject> =
        syncPersistence.fetchStaleByDays(
            numDays
        )

    /**
     * Registers this object with SyncLib for future background operations, keyed by its registration ID.
     *
     * @param registration represents a [SyncObject] with a TypeAdapter base class
     */
    override fun registerObjectWith(registration: SyncRegistration) {
        // A second registration with the same registrationId replaces the earlier one.
        syncManager.registeredSyncObjects.put(registration.registrationId, registration)
    }

    /**
     * Start the WorkManagerSync operation in the background.
     */
    override fun startSessionInBackground() {
        SyncWorker.schedule(context, config)
    }

    /**
     * Run the sync operation in the calling coroutine.
     */
    override suspend fun executeSession() {
        syncManager.startSyncOperation()
    }

    /**
     * Get the [SyncObject] based on its ID.
     *
     * @param id ID of the object
     * @return null if nothing is found, otherwise return the
     * SyncObject found with the ID
     */
    override fun objectForId(id: String): SyncObject? {
        return syncPersistence.get(id, applicationId)
    }

    /**
     * Retry a particular failed object by putting it back into pending state and scheduling
     * a background sync.
     *
     * @param failedObject object that failed to sync.
     */
    override fun retryFailedObject(failedObject: SyncObject) {
        // The status is set to PENDING before scheduling, so the worker sees the object when it
        // runs.
        syncPersistence.update(failedObject, SyncStatus.PENDING)
        startSessionInBackground()
    }

    /**
     * Retry all failed objects in the background.
     */
    override suspend fun retryFailedObjects() {
        // All FAILED objects of this application are reset first, so the scheduled sync picks them
        // up.
        syncPersistence.resetAllFailed(applicationId)
        startSessionInBackground()
    }

    /**
     * Retry failed objects for a particular registration id.
     *
     * @param registrationId registration id with which the objects were registered with
     */
    override suspend fun retryFailedObjects(registrationId: String) {
        syncPersistence.resetAllFailed(applicationId, registrationId)
        startSessionInBackground()
    }

    /**
     * Save a particular object and schedule a background sync.
     *
     * @param syncObject [SyncObject] object that needs to be in pending state.
     */
    override suspend fun saveSyncObject(syncObject: SyncObject) {
        // The object is stamped with this session's applicationId, because every query filters by
        // it. If the stamp were missing, the object would not be found.
        syncObject.applicationId = applicationId
        syncPersistence.save(syncObject)
        // Listeners are told only after the save, so a count requested from the callback already
        // includes the new object.
        notifyPendingObjectAdded()
        startSessionInBackground()
    }

    /**
     * Save SyncObjects to persistence store for future operation, then schedule a background sync.
     *
     * @param syncObjects list of [SyncObject] non-null instances that will be used for creating a server resource
     */
    override suspend fun saveSyncObjects(syncObjects: List<SyncObject>) {
        // Every object is stamped and saved before one notification and one schedule, rather than
        // one of each per object.
        for (syncObject in syncObjects) {
            syncObject.applicationId = applicationId
            syncPersistence.save(syncObject)
        }
        notifyPendingObjectAdded()
        startSessionInBackground()
    }

    /**
     * Delete a particular SyncObject if you don't want it sent to the backend.
     *
     * @param syncObject managed [SyncObject] to delete from the interface.
     */
    override fun deleteSyncObject(syncObject: SyncObject) {
        syncPersistence.delete(syncObject)

        // Listeners are notified after the delete, so a refreshed count no longer includes the
        // object.
        for (listener in listeners) {
            listener?.staleObjectRemoved()
        }
    }

    /**
     * SyncObject was successfully synced to the backend. Notify the listeners.
     *
     * @param syncObject Object successfully synced
     */
    override fun successfullySynced(syncObject: SyncObject) {
        for (listener in listeners) {
            listener?.successfullySynced(syncObject)
        }
    }

    /**
     * SyncObject was not successfully synced to the backend. Notify the listeners.
     *
     * @param syncObject Object failed from the sync operation
     * @param reason     Failed message for a particular object
     */
    override fun failedToSync(syncObject: SyncObject, reason: String) {
        for (listener in listeners) {
            listener?.failedToSync(syncObject, reason)
        }
    }

    /**
     * Notify the listeners that a single network operation has started.
     */
    override fun startedNetworkOperation() {
        for (listener in listeners) {
            listener?.startedNetworkOperation()
        }
    }

    /**
     * Notify the listeners that a single network operation has finished.
     */
    override fun endedNetworkOperation() {
        for (listener in listeners) {
            listener?.endedNetworkOperation()
        }
    }

    private fun notifyPendingObjectAdded() {
        for (syncListener in mListeners) {
            // Listeners that have been collected are skipped silently.
            val listener = syncListener.get() ?: continue
            listener.pendingObjectAdded()
        }
    }
}
