/*
 * Defines the contract for one application's sync session. It stores, lists, deletes and retries
 * sync objects, and it runs the sync work inline or in the background. Registered listeners hear
 * about pending additions, stale removals, network activity and the outcome of each object.
 */
package com.brimenex.restsync.main

import com.brimenex.restsync.models.SyncObject
import java.util.ArrayList

interface SyncSession {

    interface SyncListener {
        fun pendingObjectAdded()
        fun staleObjectRemoved()
        fun startedNetworkOperation()
        fun endedNetworkOperation()
        fun successfullySynced(syncObject: SyncObject)
        fun failedToSync(syncObject: SyncObject, reason: String)
    }

    fun addListener(listener: SyncListener)
    val listeners: ArrayList<SyncListener?>
    fun removeListener(listener: SyncListener)

    /**
     * These list calls block and can be interrupted, unlike the suspend count functions below.
     */
    @Throws(InterruptedException::class)
    fun pendingObjects(): List<SyncObject>

    @Throws(InterruptedException::class)
    fun failedObjects(): List<SyncObject>

    suspend fun pendingObjectsCount(): Int
    suspend fun failedObjectsCount(): Int

    fun registerObjectWith(registration: SyncRegistration)
    fun objectForId(id: String): SyncObject?
    fun endedNetworkOperation()

    /**
     * numDays is how old an object must be to count as stale.
     */
    suspend fun fetchStaleByDays(numDays: Long): List<SyncObject>

    suspend fun saveSyncObject(syncObject: SyncObject)
    suspend fun saveSyncObjects(syncObjects: List<SyncObject>)
    fun deleteSyncObject(syncObject: SyncObject)

    fun retryFailedObject(failedObject: SyncObject)
    suspend fun retryFailedObjects()
    suspend fun retryFailedObjects(registrationId: String)

    suspend fun executeSession()
    fun startSessionInBackground()

    fun allObjects(): List<SyncObject>
}
