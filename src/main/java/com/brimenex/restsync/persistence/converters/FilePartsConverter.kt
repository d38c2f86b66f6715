/*
 * Room type converters that store a List of FilePart as a JSON string with kotlinx.serialization
 * and read it back, keeping null as null.
 */
package com.brimenex.restsync.persistence.converters

import androidx.room.TypeConverter
import com.brimenex.restsync.models.FilePart
import com.brimenex.restsync.utils.SyncLog
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * TypeConverter for List<[FilePart]>.
 */
class FilePartsConverter {

    @TypeConverter
    fun fromStringToList(value: String?): List<FilePart>? {
        return try {
            // Malformed or incompatible JSON is logged and read back as null instead of throwing.
            value?.let { Json.decodeFromString<List<FilePart>?>(it) }
        } catch (ex: Exception) {
            SyncLog.e("deserialization failed", ex)
            null
        }
    }

    @TypeConverter
    fun fromListToString(list: List<FilePart>?): String? {
        return list?.let { Json.encodeToString(list) }
    }
}
