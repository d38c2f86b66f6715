/*
 * Wraps the DAO around a lazily built database file, RestSync.db, with both migrations applied,
 * and adds logic on top. save chooses between update and insert, update sets the status before
 * writing, and the stale lookup turns a day count into a cutoff time.
 */
package com.brimenex.restsync.persistence

import android.content.Context
import androidx.room.Room
import com.brimenex.restsync.models.SyncObject
import com.brimenex.restsync.models.SyncStatus
import com.brimenex.restsync.utils.SyncLog
import java.time.temporal.ChronoUnit
import java.util.Date

class SyncPersistence(context: Context) {
    /**
     * The database is not built or opened until the first method that touches dao runs.
     */
    private val dao by lazy {
        Room.databaseBuilder(
            context,
            Database::class.java,
            "RestSync.db"
        ).addMigrations(
            MIGRATION_1_2,
            MIGRATION_2_3
        ).build().syncDao()
    }

    suspend fun getSyncObjects(status: SyncStatus, applicationId: String, registrationIds: List<String>) = dao.getBy(status, applicationId, registrationIds)

    fun getAll(appId: String) = dao.getAll(appId)

    suspend fun fetchStaleByDays(numDays: Long): List<SyncObject> {
        val date = Date()
        // The extra day widens the window: with numDays = 30, the cutoff is 31 days before now, so
        // only rows created before that point are returned.
        val eventDate = date.toInstant().minus((numDays + 1), ChronoUnit.DAYS)
        return dao.fetchStale(eventDate.toEpochMilli())
    }

    fun get(objectId: String, appId: String) = dao.getObject(objectId, appId)

    /**
     * Only FAILED rows of this app become PENDING, so they match PENDING lookups again.
     */
    suspend fun resetAllFailed(appId: String) {
        dao.updateAllStatuses(SyncStatus.PENDING, appId)
    }

    fun resetAllFailed(appId: String, registrationId: String) {
        dao.updateAllStatuses(SyncStatus.PENDING, appId, registrationId)
    }

    fun save(syncObject: SyncObject) {
        // Looks up by objectId within the application; a match means update, and no match means
        // insert.
        val existing = dao.getObject(syncObject.objectId, syncObject.applicationId)
        if (existing != null) {
            dao.update(syncObject)
        } else {
            dao.create(syncObject)
        }
        SyncLog.i("Sync Object Saved locally")
    }

    fun update(syncObject: SyncObject, status: SyncStatus) {
        // The caller's instance is changed in place, so it shows the new status even if the write
        // fails.
        syncObject.status = status
        dao.update(syncObject)
    }

    suspend fun update(syncObjects: List<SyncObject>) {
        dao.update(syncObjects)
    }

    fun delete(syncObject: SyncObject) {
        dao.delete(syncObject)
    }
}
