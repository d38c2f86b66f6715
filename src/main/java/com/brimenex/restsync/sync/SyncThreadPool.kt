/*
 * Uploads stored sync objects to their registered endpoints and records each outcome. syncObjects
 * splits the objects by sync group and runs the groups concurrently. Within a group, syncGroup
 * works through priority tiers from highest to lowest, syncing each tier concurrently and waiting
 * for it before starting the next. syncObject builds a URI from a ConnectionSetup that the
 * registration's handler may adjust, then posts the object. It then deletes the object and its
 * files on success or on a bad request, or marks it FAILED for another error, and tells the
 * listener.
 */
package com.brimenex.restsync.sync

import android.net.Uri
import com.brimenex.restsync.main.SyncRegistration
import com.brimenex.restsync.models.SyncObject
import com.brimenex.restsync.models.SyncStatus
import com.brimenex.restsync.network.BaseServiceClient
import com.brimenex.restsync.network.NetworkManager
import com.brimenex.restsync.network.ServiceCallMethod
import com.brimenex.restsync.network.ServiceCallResult
import com.brimenex.restsync.persistence.SyncPersistence
import com.brimenex.restsync.utils.SyncLog
import java.net.HttpURLConnection.HTTP_BAD_REQUEST
import java.nio.file.Files
import java.nio.file.Paths
import java.util.Date
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

class SyncThreadPool internal constructor(
    private val syncPersistence: SyncPersistence,
    private val networkManager: NetworkManager
) {
    /**
     * Optional callback; when null, outcomes are only persisted and logged.
     */
    var listener: SyncPoolListener? = null

    private val client = BaseServiceClient()

    /**
     * Returns only once every group's coroutine has finished, because coroutineScope waits for its
     * children and joinAll is awaited inside it.
     */
    suspend fun syncObjects(registeredSyncObjects: Map<SyncObject, SyncRegistration>) {
        coroutineScope {
            // Example: objects in groups A, A and B give two lists, so two coroutines run side by
            // side.
            val registeredSyncObjectsByGroup =
                registeredSyncObjects.entries.groupBy { (syncObject, _) -> syncObject.syncGroup }

            registeredSyncObjectsByGroup
                .map { (syncGroup, objects) ->
                    launch {
                        val groupAndSize = "group $syncGroup of size: ${objects.size}"

                        SyncLog.i("Start syncing $groupAndSize")
                        syncGroup(objects)
                        SyncLog.i("Done syncing $groupAndSize")
                    }
                }
                .joinAll()

            SyncLog.i("Sync completed")
        }
    }

    /**
     * error holds the first Error from the latest tier that actually ran. Example: with priorities
     * 3, 3 and 1, both priority-3 objects sync together. If one returns a non-400 error, the
     * priority-1 objects are marked FAILED without any network call and are reported with that
     * error's httpMessage. A 400 error does not block lower tiers.
     */
    private suspend fun syncGroup(
        group: List<Map.Entry<SyncObject, SyncRegistration>>
    ) {
        coroutineScope {
            var error: ServiceCallResult.Error? = null
            // groupBy keeps first-seen key order, so after the descending sort the tiers come out
            // highest priority first.
            group
                .sortedByDescending { (syncObject, _) -> syncObject.syncGroupPriority }
                .groupBy { (syncObject, _) -> syncObject.syncGroupPriority }
                .values
                .forEach { syncObjectsWithSamePriorty ->
                    // A retryable failure in a higher priority stops the lower priorities from syncing
                    if (error != null && error!!.canBeRetried) {
                        // Skipped objects are not passed to syncObject, so their failedAttempts,
                        // failedMessage and lastFailedAttempt stay unchanged. error is not
                        // reassigned here, so it also blocks every lower tier.
                        syncObjectsWithSamePriorty.forEach { (syncObject, _) ->
                            syncPersistence.update(syncObject, SyncStatus.FAILED)
                            listener?.failedToSyncObject(syncObject, error!!.httpMessage)
                        }
                        return@forEach
                    }

                    // Only the first Error in list order is kept; if the whole tier succeeds,
                    // error becomes null and the next tier runs.
                    error = syncObjectsWithSamePriorty
                        .map { (syncObject, registration) ->
                            async {
                                val syncObjectAndPriority = "object " +
                                        "with priority: ${syncObject.syncGroupPriority} " +
                                        "registration ID: ${syncObject.registrationId}"

                                SyncLog.i("Syncing $syncObjectAndPriority")
                                return@async syncObject(syncObject, registration).apply {
                                    SyncLog.i("Done syncing $syncObjectAndPriority")
                                }
                            }
                        }
                        .awaitAll()
                        .firstOrNull { serviceCallResult -> serviceCallResult is ServiceCallResult.Error }
                            as? ServiceCallResult.Error
                }
        }
    }

    private suspend fun syncObject(
        syncObject: SyncObject,
        registration: SyncRegistration
    ): ServiceCallResult {
        // The handler runs once per object and may change the base URL, path, query, auth token or
        // content type before the URI is built.
        val connectionSetup = ConnectionSetup(baseUrl = registration.baseUrl)
            .also { connectionSetup -> registration.handler?.invoke(connectionSetup, syncObject) }
        val uri = Uri.parse(connectionSetup.baseUrl.toString())
            .buildUpon()
            .let { uriBuilder ->
                connectionSetup.pathParams?.forEach { pathSegment ->
                    uriBuilder.appendPath(pathSegment)
                }
                uriBuilder
            }
            .let { uriBuilder ->
                connectionSetup.queryParams?.forEach { (key, value) ->
                    uriBuilder.appendQueryParameter(key, value)
                }
                uriBuilder
            }
            .build()
        val result = client.makeServiceCall(
            uri = uri,
            authToken = connectionSetup.authToken,
            method = ServiceCallMethod.POST(syncObject, connectionSetup.contentType)
        )

        when(result) {
            is ServiceCallResult.Success -> {
                deleteSyncObject(syncObject)
                listener?.successfullySynced(syncObject)
            }

            is ServiceCallResult.Error -> {
                syncObject.failedMessage = result.responseMessage
                // Attempts made while offline record the message and time only, so failedAttempts
                // counts failures that happened with a connection.
                syncObject.lastFailedAttempt = Date()
                // The online check uses the host of the possibly handler-modified base URL.
                if(networkManager.isOnline(connectionSetup.baseUrl.host)) {
                    syncObject.failedAttempts += 1
                }

                // A retryable error keeps the object stored as FAILED for a later run; a bad
                // request removes it for good.
                if(result.canBeRetried) {
                    syncPersistence.update(syncObject, SyncStatus.FAILED)
                } else {
                    deleteSyncObject(syncObject)
                }

                listener?.failedToSyncObject(syncObject, result.httpMessage)
            }
        }

        return result
    }

    /**
     * The record is removed before its files. Files::deleteIfExists skips paths that are already
     * gone.
     */
    private fun deleteSyncObject(syncObject: SyncObject) {
        syncPersistence.delete(syncObject)

        syncObject.fileParts?.forEach { filePart ->
            Paths.get(filePart.fileAbsolutePath)
                .let(Files::deleteIfExists)
        }
    }

    // A bad request would fail again, so it is not retried
    private val ServiceCallResult.Error.canBeRetried get(): Boolean = responseCode != HTTP_BAD_REQUEST
}
