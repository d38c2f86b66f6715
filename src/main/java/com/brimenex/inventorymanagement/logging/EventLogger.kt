/*
 * Collects event log entries in memory, grouped under a UUID, and passes each finished group to
 * the sync session for persistence. One process-wide instance is created by initialize, fetched
 * with getMain and dropped by destroy, so a later initialize builds a new one. A workflow opens a
 * group with startGroup, adds entries with createEvent, and closes it with endGroup, which turns
 * each entry into a JSON sync object and removes the group from the map.
 */
package com.brimenex.inventorymanagement.logging

import android.util.Log
import com.brimenex.inventorymanagement.AuthenticationClient
import com.brimenex.inventorymanagement.models.ScanType
import com.brimenex.inventorymanagement.persistence.entities.EventLog
import com.brimenex.inventorymanagement.persistence.entities.Location
import com.brimenex.inventorymanagement.sync.SyncRegistrationID
import com.brimenex.inventorymanagement.utils.Constants
import com.brimenex.restsync.main.SyncSession
import com.brimenex.restsync.models.FilePart
import com.brimenex.restsync.models.SyncObject
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class EventLogger private constructor(
    private val syncManager: SyncSession,
    private val authenticationClient: AuthenticationClient,
    private val json: Json
    ) {
    private var spanId: UUID? = null
    private val eventMap = hashMapOf<UUID, ArrayList<EventLog>>()

    companion object {
        private const val TAG =  "EventLogger"
        private var instance: EventLogger? = null

        fun getMain(): EventLogger {
            // Throws until initialize has run, and again after destroy.
            return instance ?: throw Exception("${this.TAG} must first be initialized before fetching main instance")
        }

        fun initialize(json: Json, syncManager: SyncSession, authenticationClient: AuthenticationClient): EventLogger {
            // A repeat call ignores the new arguments and returns the existing instance.
            instance?.let {
                Log.d(TAG, "${this.TAG} already initialized. Returning existing instance")
                return@initialize it
            }
            val eventLogger = EventLogger(syncManager, authenticationClient, json)
            instance = eventLogger
            return eventLogger
        }

        fun destroy() {
            instance = null
        }
    }

    // Start a new group of eventLogs under a fresh spanId
    fun startGroup() {
        spanId = UUID.randomUUID()
    }

    // Save the current group of eventLogs and close it
    fun endGroup() {
        // With no open group this only resets the span; saving also removes the group from the
        // map.
        spanId?.let { saveEventGroup(it) }
        spanId = null
    }

    suspend fun createEvent(
        type: EventLogType, subType: EventLogSubType, workflow: ScanType, data: String? = null, barcode: String? = null, groupId: UUID? = null, location: Location? = null, fileParts: List<FilePart>?= null
        ): EventLog {

        // The group id comes from the groupId argument, then the open span, and otherwise a fresh
        // UUID that puts the entry in a one-item group of its own.
        val resolvedId = groupId ?: spanId ?: UUID.randomUUID()
        val ledger = EventLog(UUID.randomUUID(), data, type, subType, resolvedId, workflow, barcode, hashMapOf(), fileParts=fileParts)
        ledger["deviceId"] = Constants.DEVICE_ID
        // A failed user lookup leaves userInfo null and does not stop the entry from being
        // created.
        attachUserInfo(ledger)

        // Entries sharing a group id are appended to one list in creation order.
        if (eventMap.containsKey(resolvedId)) {
            eventMap[resolvedId]!!.add(ledger)
        } else {
            val list = arrayListOf<EventLog>(ledger)
            eventMap[resolvedId] = list
        }

        // attach location info if present
        location?.let {
            ledger["latitude"] = it.latitude
            ledger["longitude"] = it.longitude
            ledger["accuracy"] = it.accuracy
        }

        Log.d(TAG, "Created new EventLog: $ledger")
        return ledger
    }

    // Only update barcode for updating events related to the current workflow.
    fun updateBarcodeForGroupEvents(barcode: String) {
        // Affects only the open span's group and does nothing when no group is open.
        spanId?.let {
            eventMap[it]?.forEach { event ->
                event.barcode = barcode
            }
        }
    }

    // Save spanID group of event logs attached to a workflow.
    fun saveEventGroup(groupId: UUID) {
        // An unknown group id does nothing, and if saveSyncObjects throws, the clear below is
        // skipped and the group stays in the map.
        eventMap[groupId]?.let { ledgers ->
            runBlocking(Dispatchers.IO) {
                val objects = ledgers.map {
                    val body = json.encodeToString(it)
                    // The entry's own uid becomes the object id, so each entry is synced as a
                    // separate object under the event log registration.
                    SyncObject(objectId = it.uid.toString(), registrationId = SyncRegistrationID.eventLog, document = body, fileParts = it.fileParts)
                }
                syncManager.saveSyncObjects(objects)
            }
            // clear spanId group from eventMap
            clear(groupId)
        }
    }

    // Clear a group of eventLogs by spanId from eventMap without saving
    private fun clear(groupId: UUID) {
        eventMap.remove(groupId)
    }

    // Clear all eventLogs from eventMap without saving
    fun clearAll() {
        // Leaves spanId untouched, so an open group keeps collecting new entries.
        eventMap.clear()
    }

    private suspend fun attachUserInfo(eventLog: EventLog) {
        val resolved = try {
            authenticationClient.getUserInfo()
        } catch (e: Exception) {
            Log.e(TAG, "failed to attach user info to event: ${eventLog}", e)
            null
        }
        eventLog.userInfo = resolved
    }
}
