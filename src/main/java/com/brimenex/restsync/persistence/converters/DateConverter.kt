/*
 * Room type converters mapping nullable epoch-millisecond Long values to Date and back, passing
 * null through unchanged.
 */
package com.brimenex.restsync.persistence.converters

import androidx.room.TypeConverter
import java.util.Date

class DateConverter {
    @TypeConverter
    fun fromTimestamp(value: Long?): Date? {
        return value?.let { Date(it) }
    }

    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? {
        return date?.time
    }
}
