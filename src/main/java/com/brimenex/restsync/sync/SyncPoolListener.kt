package com.brimenex.restsync.sync

import com.brimenex.restsync.models.SyncObject

/**
 * Reports per-object outcomes from the sync pool.
 */
internal interface SyncPoolListener {
    fun successfullySynced(syncObject: SyncObject)
    fun failedToSyncObject(syncObject: SyncObject, reason: String)
}
