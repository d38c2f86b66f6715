/*
 * Runs sync rounds until none remain. Each round moves retry-eligible FAILED objects back to
 * PENDING, loads this application's PENDING objects for registered ids, pairs each with its
 * SyncRegistration and hands the batch to SyncThreadPool. The manager is the pool's listener and
 * forwards per-object results and network start and end events to an optional, weakly held
 * SyncManagerListener.
 */
package com.brimenex.restsync.sync

import com.brimenex.restsync.main.SyncRegistration
import com.brimenex.restsync.models.SyncObject
import com.brimenex.restsync.models.SyncStatus
import com.brimenex.restsync.persistence.SyncPersistence
import com.brimenex.restsync.utils.SyncLog
import java.lang.ref.WeakReference
import java.time.Duration
import java.util.Date

class SyncManager(
    private val applicationId: String,
    private val syncPersistence: SyncPersistence,
    private val syncThreadPool: SyncThreadPool
) : SyncPoolListener {
    interface SyncManagerListener {
        fun successfullySynced(syncObject: SyncObject)

        fun failedToSync(syncObject: SyncObject, reason: String)

        fun startedNetworkOperation()

        fun endedNetworkOperation()
    }

    /**
     * Looked up by each object's registrationId; its values also limit which ids both persistence
     * queries ask for.
     */
    val registeredSyncObjects = hashMapOf<String, SyncRegistration>()
    /**
     * Held weakly, so callbacks silently stop once the listener is cleared or collected.
     */
    var listener: WeakReference<SyncManagerListener>? = null

    private suspend fun runSync() {
        resetObjectsEligibleForRetry()

        val pendingObjects = syncPersistence.getSyncObjects(
            status = SyncStatus.PENDING,
            applicationId = applicationId,
            registrationIds = registeredSyncObjects.values.map { it.registrationId }
        )

        // Pending objects with no matching registration are logged and left out of the batch.
        val syncObjectsToRegistrations = pendingObjects.mapNotNull { syncObject ->
            val objectRegistration = registeredSyncObjects[syncObject.registrationId]
            if (objectRegistration == null) {
                SyncLog.e("Object: ${syncObject.registrationId} not registered. Call SyncSession.registerObjectWith(SyncRegistration) before syncing objects of this type.")
                return@mapNotNull null
            } else {
                return@mapNotNull Pair<SyncObject, SyncRegistration>(syncObject, objectRegistration)
            }
        }.toMap()

        // An empty round ends the recursion, and no start or end events are sent for it.
        if (syncObjectsToRegistrations.isEmpty()) {
            return
        }

        SyncLog.d("Running sync operation")

        listener?.get()?.startedNetworkOperation()

        syncThreadPool.syncObjects(syncObjectsToRegistrations)

        listener?.get()?.endedNetworkOperation()

        // The next round picks up failures that have become eligible and anything still PENDING;
        // the loop ends only when a round finds nothing to send.
        runSync()
    }

    /**
     * Within each syncGroup, only the highest syncGroupPriority tier (null counted as 0) is
     * checked, and an object qualifies with fewer than 10 failures and a due retry time. E.g. with
     * priorities 2, 2, 1: if both priority-2 objects qualify, all three return to PENDING; if only
     * one does, only it does.
     */
    private suspend fun resetObjectsEligibleForRetry() {
        val failedObjects = failedObjects()
        val grouped: Map<String?, List<SyncObject>> = failedObjects.groupBy {
            it.syncGroup
        }
        val filteredObjects = grouped.flatMap { entry ->
            val value = entry.value
            val grouped = value.groupBy { it.syncGroupPriority }
            // go with the fail-first strategy. i.e. only sync the objects in the highest priority group so we know when to stop syncing GROUPS of objects
            val highestPriority = grouped.maxBy { it.key ?: 0 }
            val highestPriorityList = highestPriority.value
            val filteredObjects = highestPriorityList
                .filter { it.failedAttempts < MAX_AUTO_RETRIES }
                .filter {
                    isTimeToRetry(it)
                }

            return@flatMap if (highestPriorityList.size == filteredObjects.size) {
                // every object of the highest priority is eligible, so retry the whole group
                value
            } else {
                // otherwise retry only the eligible objects of the highest priority
                filteredObjects
            }
        }

        // Status is set in place on the fetched objects, then all are saved in one update.
        val filteredAndMarkedPending = filteredObjects.map {
            it.status = SyncStatus.PENDING
            it
        }
        if (filteredAndMarkedPending.isEmpty()) {
            return
        }

        syncPersistence.update(
            filteredAndMarkedPending
        )
    }

    private suspend fun failedObjects() = syncPersistence.getSyncObjects(
        status = SyncStatus.FAILED,
        applicationId = applicationId,
        registrationIds = registeredSyncObjects.values.map { it.registrationId }
    )

    /**
     * Wires the pool's per-object results into the overrides below.
     */
    init {
        syncThreadPool.listener = this
    }

    internal suspend fun startSyncOperation() {
        runSync()
    }

    override fun successfullySynced(syncObject: SyncObject) {
        listener?.get()?.successfullySynced(syncObject)
    }

    override fun failedToSyncObject(syncObject: SyncObject, reason: String) {
        listener?.get()?.failedToSync(syncObject, reason)
    }

    /**
     * Due when there is no failure time or the last failure is more than 60 minutes old.
     */
    private fun isTimeToRetry(syncObject: SyncObject): Boolean {
        val now = Date().toInstant()
        val minTimeBetweenRetries =
            now.minus(Duration.ofMinutes(MIN_TIME_BETWEEN_AUTO_RETRIES_MINUTES))
        val lastAttempt = syncObject.lastFailedAttempt?.toInstant()

        // If it's too soon, we won't run it.
        return lastAttempt == null || lastAttempt.isBefore(minTimeBetweenRetries)
    }

    companion object {
        /**
         * Objects with this many failed attempts are no longer retried automatically.
         */
        const val MAX_AUTO_RETRIES = 10
        const val MIN_TIME_BETWEEN_AUTO_RETRIES_MINUTES = 60L
    }
}
