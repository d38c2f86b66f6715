/*
 * Builds the Room database that backs the sync outbox. createOpenHelper wraps a RoomOpenHelper
 * delegate that creates the SyncObject table and Room's bookkeeping table on a fresh database,
 * checks on every open that the stored table still has the expected columns, and sets up the
 * invalidation tracker once a connection is open. clearAllTables empties the table in one
 * transaction. syncDao lazily builds a single SyncDao_Impl that every caller then shares. The
 * column list appears twice, once in the CREATE statement and once in onValidateSchema, so both
 * must change together.
 */
package com.brimenex.restsync.persistence;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What Room's processor generates for {@link Database} (schema version 3), written by hand because
 * no processor runs in this build. The table and its columns are the ones {@link SyncDao_Impl}
 * reads and writes; databases of versions 1 and 2 reach this schema through the migrations.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class Database_Impl extends Database {
  // Volatile so that the unlocked first check in syncDao sees a fully built DAO written by another
  // thread.
  private volatile SyncDao _syncDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The delegate carries the schema version. The two hashes passed after it, the identity hash
    // and the legacy hash, are what Room compares with the hash stored in room_master_table when
    // it opens an existing database.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Every column's type, nullability and primary-key position here must equal its entry in
        // onValidateSchema. For example, if `status` lost NOT NULL here but not there, each fresh
        // database would fail its own check.
        db.execSQL("CREATE TABLE IF NOT EXISTS `SyncObject` (`objectId` TEXT NOT NULL, `registrationId` TEXT NOT NULL, `document` TEXT NOT NULL, `fileParts` TEXT, `syncGroup` TEXT, `syncGroupPriority` INTEGER, `failedAttempts` INTEGER NOT NULL, `lastFailedAttempt` INTEGER, `createdAt` INTEGER NOT NULL, `failedMessage` TEXT, `status` TEXT NOT NULL, `applicationId` TEXT NOT NULL, PRIMARY KEY(`objectId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Fixed id 42 together with INSERT OR REPLACE keeps exactly one row in room_master_table.
        // The hash written here must match the first hash passed to RoomOpenHelper.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'fabdfa484fa0227840daf17b61228704')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Room calls this when it falls back to a destructive migration. Registered callbacks hear
        // of it only after the table is gone.
        db.execSQL("DROP TABLE IF EXISTS `SyncObject`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase is assigned before the invalidation tracker is initialised, so the tracker
        // works on this open connection.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Removes Room's FTS sync triggers before a migration runs. This database declares no FTS
        // tables.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Describes the expected table and compares it with what TableInfo.read finds on disk. If
        // a migration from version 1 or 2 left `failedAttempts` nullable, equals fails, Room
        // receives false together with the Expected and Found text, and the open fails instead of
        // running on a wrong schema.
        final HashMap<String, TableInfo.Column> _columnsSyncObject = new HashMap<String, TableInfo.Column>(12);
        // Primary-key position 1 marks objectId as the only key column. Position 0 on every other
        // column means it is not part of the key.
        _columnsSyncObject.put("objectId", new TableInfo.Column("objectId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncObject.put("registrationId", new TableInfo.Column("registrationId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncObject.put("document", new TableInfo.Column("document", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncObject.put("fileParts", new TableInfo.Column("fileParts", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncObject.put("syncGroup", new TableInfo.Column("syncGroup", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncObject.put("syncGroupPriority", new TableInfo.Column("syncGroupPriority", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncObject.put("failedAttempts", new TableInfo.Column("failedAttempts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncObject.put("lastFailedAttempt", new TableInfo.Column("lastFailedAttempt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncObject.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncObject.put("failedMessage", new TableInfo.Column("failedMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncObject.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncObject.put("applicationId", new TableInfo.Column("applicationId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncObject = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSyncObject = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSyncObject = new TableInfo("SyncObject", _columnsSyncObject, _foreignKeysSyncObject, _indicesSyncObject);
        final TableInfo _existingSyncObject = TableInfo.read(db, "SyncObject");
        if (!_infoSyncObject.equals(_existingSyncObject)) {
          return new RoomOpenHelper.ValidationResult(false, "SyncObject(com.brimenex.restsync.models.SyncObject).\n"
                  + " Expected:\n" + _infoSyncObject + "\n"
                  + " Found:\n" + _existingSyncObject);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "fabdfa484fa0227840daf17b61228704", "7c74d5f70d159e37544a3e117ac97ec9");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The helper comes from whichever factory the builder configured. The callback built above is
    // what creates, migrates and validates the file.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only SyncObject is observed. There are no FTS shadow tables or views to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "SyncObject");
  }

  @Override
  public void clearAllTables() {
    // Deleting rows and VACUUM are blocking disk work, so this refuses to run on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction goes through RoomDatabase rather than straight to the connection, so the
      // invalidation tracker notices the delete and observers of SyncObject are told.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `SyncObject`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The WAL checkpoint runs after endTransaction so the deletion reaches the main file. VACUUM
      // is skipped while a caller's outer transaction is still open, because SQLite rejects VACUUM
      // inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Converters are listed per DAO, so Room can verify that the builder supplied those
    // SyncDao_Impl needs.
    _typeConvertersMap.put(SyncDao.class, SyncDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations exist, so the steps from versions 1 and 2 must be added as manual
    // migrations through the builder.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public SyncDao syncDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check under the lock stops two threads from each creating one.
    if (_syncDao != null) {
      return _syncDao;
    } else {
      synchronized(this) {
        if(_syncDao == null) {
          _syncDao = new SyncDao_Impl(this);
        }
        return _syncDao;
      }
    }
  }
}
