/*
 * Room queries over SyncObject rows, most of them filtered by applicationId. The persistence
 * wrapper calls these to insert or update rows, fetch rows by status, move failed rows back to
 * another status, and find old rows.
 */
package com.brimenex.restsync.persistence

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.brimenex.restsync.models.SyncObject
import com.brimenex.restsync.models.SyncStatus

@Dao
interface SyncDao {
    /**
     * A row that conflicts with an existing one replaces it instead of making the insert fail.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun create(syncObject: SyncObject)

    @Update
    fun update(syncObject: SyncObject)

    @Update
    suspend fun update(syncObjects: List<SyncObject>)

    @Delete
    fun delete(syncObject: SyncObject)

    @Query("SELECT * FROM SyncObject WHERE status = :status AND applicationId = :appId")
    suspend fun getBy(status: SyncStatus, appId: String): List<SyncObject>

    /**
     * Rows with no syncGroup are always returned; grouped rows are returned only when their group
     * is in registeredIds, so an empty list yields only ungrouped rows.
     */
    @Query("SELECT * FROM SyncObject WHERE status = :status AND applicationId = :appId AND (syncGroup IN (:registeredIds) OR syncGroup IS NULL)")
    suspend fun getBy(status: SyncStatus, appId: String, registeredIds: List<String>): List<SyncObject>

    @Query("SELECT * FROM SyncObject WHERE applicationId = :appId")
    fun getAll(appId: String): List<SyncObject>

    /**
     * Returns null when no row in that application has this id.
     */
    @Query("SELECT * FROM SyncObject WHERE objectId = :id AND applicationId = :appId LIMIT 1")
    fun getObject(id: String, appId: String): SyncObject?

    @Query("UPDATE SyncObject SET status = :status WHERE objectId = :objectId AND applicationId = :appId")
    fun updateStatusForId(status: SyncStatus, objectId: String, appId: String)

    /**
     * Only FAILED rows change; other statuses are left as they are.
     */
    @Query("UPDATE SyncObject SET status = :status WHERE status = 'FAILED' AND applicationId = :appId")
    suspend fun updateAllStatuses(status: SyncStatus, appId: String)

    /**
     * Same as the suspend overload but limited to one registrationId; it is blocking, so call it
     * off the main thread.
     */
    @Query("UPDATE SyncObject SET status = :status WHERE status = 'FAILED' AND applicationId = :appId AND registrationId = :registrationId")
    fun updateAllStatuses(status: SyncStatus, appId: String, registrationId: String)

    /**
     * Not filtered by application: it returns matching rows from every app whose createdAt is
     * below the cutoff value.
     */
    @Query("SELECT * FROM SyncObject WHERE createdAt < :beforeDate")
    suspend fun fetchStale(beforeDate: Long): List<SyncObject>
}
