/*
 * Room database at schema version 3 that stores SyncObject rows, converts dates and file parts for
 * storage, and hands out its one DAO.
 */
package com.brimenex.restsync.persistence

import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.brimenex.restsync.models.SyncObject
import com.brimenex.restsync.persistence.converters.DateConverter
import com.brimenex.restsync.persistence.converters.FilePartsConverter

@androidx.room.Database(entities = [SyncObject::class], version = 3, exportSchema = true)
@TypeConverters(DateConverter::class, FilePartsConverter::class)
abstract class Database : RoomDatabase() {
    abstract fun syncDao(): SyncDao
}
