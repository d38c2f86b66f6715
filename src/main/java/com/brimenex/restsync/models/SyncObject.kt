/*
 * Room entity for one queued request: its JSON-like document, optional file parts, sync group and
 * priority, and retry bookkeeping.
 */
package com.brimenex.restsync.models

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date
import java.util.UUID

@Entity
open class SyncObject(
    @PrimaryKey val objectId: String = UUID.randomUUID().toString(),
    val registrationId: String,
    val document: String,
    val fileParts: List<FilePart>? = null,
    val syncGroup: String? = null,
    val syncGroupPriority: Int? = null,
    var failedAttempts: Int = 0,
    var lastFailedAttempt: Date? = null,
) {
    var createdAt: Date = Date()

    var status: SyncStatus = SyncStatus.PENDING

    var failedMessage: String? = null
        /**
         * Only code inside the module can set the failure text.
         */
        internal set

    internal lateinit var applicationId: String

    override fun toString(): String {
        return document
    }
}
