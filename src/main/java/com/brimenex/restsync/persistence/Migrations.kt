package com.brimenex.restsync.persistence

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Nullable column with NULL default, so existing rows need no backfill.
 */
val MIGRATION_1_2 = object : Migration(1, 2) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE SyncObject ADD COLUMN fileParts text DEFAULT NULL")
    }
}

val MIGRATION_2_3 = object : Migration(2, 3) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // This migration is to add the new "syncGroup" and "syncGroupPriority" properties to SyncObject
        db.execSQL("ALTER TABLE SyncObject ADD COLUMN syncGroup text DEFAULT NULL")
        // Existing rows get a NULL syncGroup, which the registered-group queries treat as
        // ungrouped.
        db.execSQL("ALTER TABLE SyncObject ADD COLUMN syncGroupPriority INTEGER DEFAULT NULL")
    }
}
