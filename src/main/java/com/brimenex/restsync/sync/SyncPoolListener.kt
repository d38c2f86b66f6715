/*
 * Callbacks a sync pool uses to report each object's success or failure reason.
 */
package com.brimenex.restsync.sync

import com.brimenex.restsync.models.SyncObject

interface SyncPoolListener {
    fun successfullySynced(syncObject: SyncObject)
    fun failedToSyncObject(syncObject: SyncObject, reason: String)
}
