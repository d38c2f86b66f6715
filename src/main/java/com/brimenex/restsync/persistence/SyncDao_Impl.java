/*
 * Stores, updates, deletes and reads `SyncObject` rows in the `SyncObject` table of a Room
 * database. Writes go through Room insert, delete and update adapters or shared prepared
 * statements, each inside a database transaction. Reads bind their arguments into a pooled query,
 * walk the cursor, and turn each row back into a `SyncObject`. Two converter instances,
 * `FilePartsConverter` and `DateConverter`, plus the private status switches are shared by every
 * bind and every read, so a value written here reads back through the matching converter. Blocking
 * methods assert that no suspending transaction is active, while the `Continuation` methods run
 * their work through `CoroutinesRoom.execute`.
 */
package com.brimenex.restsync.persistence;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brimenex.restsync.models.FilePart;
import com.brimenex.restsync.models.SyncObject;
import com.brimenex.restsync.models.SyncStatus;
import com.brimenex.restsync.persistence.converters.DateConverter;
import com.brimenex.restsync.persistence.converters.FilePartsConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements `SyncDao` against one `RoomDatabase`. Every adapter and prepared statement is built
 * once in the constructor and reused for the life of the object.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SyncDao_Impl implements SyncDao {
  // Database that owns every transaction, query and statement below; each method opens and ends
  // its own transaction on it.
  private final RoomDatabase __db;

  // Adapter behind `create`; its query text and bind positions must stay in the same column order.
  private final EntityInsertionAdapter<SyncObject> __insertionAdapterOfSyncObject;

  // Shared by both write adapters and all four row readers, so the list-to-text form written for
  // `fileParts` is the same form that `fromStringToList` reads back.
  private final FilePartsConverter __filePartsConverter = new FilePartsConverter();

  // Turns `Date` fields into `Long` values for the `lastFailedAttempt` and `createdAt` columns and
  // back again; a null `Long` from it is written as SQL NULL.
  private final DateConverter __dateConverter = new DateConverter();

  // Adapter behind `delete`; it identifies the row by `objectId` alone.
  private final EntityDeletionOrUpdateAdapter<SyncObject> __deletionAdapterOfSyncObject;

  // Adapter behind both `update` overloads; it rewrites every column of the row whose `objectId`
  // matches.
  private final EntityDeletionOrUpdateAdapter<SyncObject> __updateAdapterOfSyncObject;

  // Reusable statement that sets the status of one object within one application.
  private final SharedSQLiteStatement __preparedStmtOfUpdateStatusForId;

  // Reusable statement that sets the status of every row for an application, used by the
  // suspending `updateAllStatuses`.
  private final SharedSQLiteStatement __preparedStmtOfUpdateAllStatuses;

  // Same as the statement above, but also narrowed to one registration id; used by the
  // three-argument blocking `updateAllStatuses`.
  private final SharedSQLiteStatement __preparedStmtOfUpdateAllStatuses_1;

  // Builds all adapters and statements against the given database. The SQL text is only supplied
  // through `createQuery`, which the Room base classes call when they need the statement.
  public SyncDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSyncObject = new EntityInsertionAdapter<SyncObject>(__db) {
      @Override
      protected String createQuery() {
        // Twelve placeholders, one per column in this order; `bind` below fills positions 1 to 12
        // in the same order. OR ABORT makes a constraint conflict throw, which leaves `create` to
        // roll back.
        return "INSERT OR ABORT INTO `SyncObject` (`objectId`,`registrationId`,`document`,`fileParts`,`syncGroup`,`syncGroupPriority`,`failedAttempts`,`lastFailedAttempt`,`createdAt`,`failedMessage`,`status`,`applicationId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, SyncObject value) {
        // Positions 1 to 3 and 12 are bound with no null branch, unlike positions 4, 5, 6, 8, 9
        // and 10, which write SQL NULL when the value is absent.
        stmt.bindString(1, value.getObjectId());
        stmt.bindString(2, value.getRegistrationId());
        stmt.bindString(3, value.getDocument());
        final String _tmp;
        // The file-part list is stored as a single text column. Whatever `fromListToString`
        // returns is written as-is, and a null result becomes NULL.
        _tmp = __filePartsConverter.fromListToString(value.getFileParts());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        if (value.getSyncGroup() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSyncGroup());
        }
        if (value.getSyncGroupPriority() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getSyncGroupPriority());
        }
        // `failedAttempts` is bound as a primitive, so it always gets a number and never NULL.
        stmt.bindLong(7, value.getFailedAttempts());
        final Long _tmp_1;
        // Dates are stored as the `Long` that `dateToTimestamp` returns. The same conversion is
        // used for `createdAt` at position 9, which `fetchStale` later compares against a raw
        // long.
        _tmp_1 = __dateConverter.dateToTimestamp(value.getLastFailedAttempt());
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_1);
        }
        final Long _tmp_2;
        _tmp_2 = __dateConverter.dateToTimestamp(value.getCreatedAt());
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_2);
        }
        if (value.getFailedMessage() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getFailedMessage());
        }
        // Status is stored as its name through the private switch. Any status other than PENDING
        // or FAILED throws `IllegalArgumentException` there, and a null status throws
        // `NullPointerException` at the switch.
        stmt.bindString(11, __SyncStatus_enumToString(value.getStatus()));
        stmt.bindString(12, value.applicationId);
      }
    };
    this.__deletionAdapterOfSyncObject = new EntityDeletionOrUpdateAdapter<SyncObject>(__db) {
      @Override
      protected String createQuery() {
        // Only `objectId` is matched, so `applicationId` plays no part in deletes. If no row
        // matches, nothing is removed and no error is raised.
        return "DELETE FROM `SyncObject` WHERE `objectId` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, SyncObject value) {
        stmt.bindString(1, value.getObjectId());
      }
    };
    this.__updateAdapterOfSyncObject = new EntityDeletionOrUpdateAdapter<SyncObject>(__db) {
      @Override
      protected String createQuery() {
        // Thirteen placeholders: positions 1 to 12 set the columns, and position 13 selects the
        // row to change.
        return "UPDATE OR ABORT `SyncObject` SET `objectId` = ?,`registrationId` = ?,`document` = ?,`fileParts` = ?,`syncGroup` = ?,`syncGroupPriority` = ?,`failedAttempts` = ?,`lastFailedAttempt` = ?,`createdAt` = ?,`failedMessage` = ?,`status` = ?,`applicationId` = ? WHERE `objectId` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, SyncObject value) {
        stmt.bindString(1, value.getObjectId());
        stmt.bindString(2, value.getRegistrationId());
        stmt.bindString(3, value.getDocument());
        final String _tmp;
        _tmp = __filePartsConverter.fromListToString(value.getFileParts());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        if (value.getSyncGroup() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSyncGroup());
        }
        if (value.getSyncGroupPriority() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getSyncGroupPriority());
        }
        stmt.bindLong(7, value.getFailedAttempts());
        final Long _tmp_1;
        _tmp_1 = __dateConverter.dateToTimestamp(value.getLastFailedAttempt());
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_1);
        }
        final Long _tmp_2;
        _tmp_2 = __dateConverter.dateToTimestamp(value.getCreatedAt());
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_2);
        }
        if (value.getFailedMessage() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getFailedMessage());
        }
        stmt.bindString(11, __SyncStatus_enumToString(value.getStatus()));
        stmt.bindString(12, value.applicationId);
        // The WHERE value is the same `objectId` written at position 1. For example, an object
        // with id "a1" runs `SET objectId = 'a1' … WHERE objectId = 'a1'`, so this adapter can
        // change every other column but cannot move a row to a new id.
        stmt.bindString(13, value.getObjectId());
      }
    };
    this.__preparedStmtOfUpdateStatusForId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The row must match both the object id and the application id. A mismatch on either
        // leaves zero rows changed and raises no error.
        final String _query = "UPDATE syncobject SET status = ? where objectId = ? AND applicationId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateAllStatuses = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Applies to every row of the application, whatever its current status or registration id.
        final String _query = "UPDATE syncobject SET status = ? where applicationId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateAllStatuses_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The lowercase `syncobject` and `registrationid` still refer to `SyncObject` and
        // `registrationId`, because SQLite matches identifiers without regard to case.
        final String _query = "UPDATE syncobject SET status = ? where applicationId = ? AND registrationid = ?";
        return _query;
      }
    };
  }

  // Inserts one object in its own transaction. If the insert throws, `setTransactionSuccessful` is
  // skipped and `endTransaction` rolls the insert back.
  @Override
  public void create(final SyncObject syncObject) {
    // Throws if the calling thread is inside a suspending Room transaction, since this blocking
    // call must not run there.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSyncObject.insert(syncObject);
      // The transaction commits only when this flag is set before `endTransaction` runs in the
      // finally block.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes the row whose `objectId` matches, in its own transaction.
  @Override
  public void delete(final SyncObject syncObject) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfSyncObject.handle(syncObject);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Blocking update of one object, committed in its own transaction.
  @Override
  public void update(final SyncObject syncObject) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfSyncObject.handle(syncObject);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Suspending update of a list of objects, all written in one transaction. If any element fails,
  // none of the list's changes are committed.
  @Override
  public Object update(final List<? extends SyncObject> syncObjects,
      final Continuation<? super Unit> $completion) {
    // The `true` argument makes Room run the callable as a transaction; the caller's coroutine
    // resumes with `Unit` once the callable returns.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Runs the update statement once for each element, in list order; an empty list changes
          // nothing and still commits.
          __updateAdapterOfSyncObject.handleMultiple(syncObjects);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Blocking status change for a single object, scoped to one application id.
  @Override
  public void updateStatusForId(final SyncStatus status, final String objectId,
      final String appId) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled statement. Arguments are bound before the try block, and the
    // statement is returned in the outer finally block whatever happens.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatusForId.acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, __SyncStatus_enumToString(status));
    _argIndex = 2;
    _stmt.bindString(_argIndex, objectId);
    _argIndex = 3;
    _stmt.bindString(_argIndex, appId);
    try {
      __db.beginTransaction();
      try {
        // The number of rows changed is not checked, so updating an id that does not exist passes
        // silently.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Hands the statement back so the next caller of this method can reuse it. It runs after
      // `endTransaction`, in both the success and the failure paths.
      __preparedStmtOfUpdateStatusForId.release(_stmt);
    }
  }

  // Suspending bulk status change for every row of one application, run inside the Room
  // transaction started by `CoroutinesRoom.execute`.
  @Override
  public Object updateAllStatuses(final SyncStatus status, final String appId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired, bound and released on the thread that runs the callable, not
        // on the caller's thread.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAllStatuses.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, __SyncStatus_enumToString(status));
        _argIndex = 2;
        _stmt.bindString(_argIndex, appId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateAllStatuses.release(_stmt);
        }
      }
    }, $completion);
  }

  // Blocking bulk status change limited to rows that match both the application id and the
  // registration id.
  @Override
  public void updateAllStatuses(final SyncStatus status, final String appId,
      final String registrationId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAllStatuses_1.acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, __SyncStatus_enumToString(status));
    _argIndex = 2;
    _stmt.bindString(_argIndex, appId);
    _argIndex = 3;
    _stmt.bindString(_argIndex, registrationId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateAllStatuses_1.release(_stmt);
    }
  }

  // Suspending read of every row with the given status and application id, ordered oldest
  // `createdAt` first. An empty table or no matches yields an empty list, not null.
  @Override
  public Object getBy(final SyncStatus status, final String appId,
      final Continuation<? super List<? extends SyncObject>> $completion) {
    final String _sql = "SELECT * FROM syncobject WHERE status = ? AND applicationId = ? ORDER BY createdAt ASC";
    // Takes a pooled query object sized for two arguments. It is released only in the callable's
    // finally block, after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, __SyncStatus_enumToString(status));
    _argIndex = 2;
    _statement.bindString(_argIndex, appId);
    // Passed to `CoroutinesRoom.execute` so Room can cancel the running query if the caller's
    // coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SyncObject>>() {
      @Override
      public List<SyncObject> call() throws Exception {
        // The `false` argument means the cursor is read directly rather than copied first.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name, not by position, so the `SELECT *` column order does
          // not matter. A missing column throws before any row is read.
          final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
          final int _cursorIndexOfRegistrationId = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationId");
          final int _cursorIndexOfDocument = CursorUtil.getColumnIndexOrThrow(_cursor, "document");
          final int _cursorIndexOfFileParts = CursorUtil.getColumnIndexOrThrow(_cursor, "fileParts");
          final int _cursorIndexOfSyncGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "syncGroup");
          final int _cursorIndexOfSyncGroupPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "syncGroupPriority");
          final int _cursorIndexOfFailedAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "failedAttempts");
          final int _cursorIndexOfLastFailedAttempt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastFailedAttempt");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfFailedMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "failedMessage");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfApplicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "applicationId");
          // Presizes the list to the row count; it is a capacity only, and rows are still added
          // one by one.
          final List<SyncObject> _result = new ArrayList<SyncObject>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SyncObject _item;
            final String _tmpObjectId;
            _tmpObjectId = _cursor.getString(_cursorIndexOfObjectId);
            final String _tmpRegistrationId;
            _tmpRegistrationId = _cursor.getString(_cursorIndexOfRegistrationId);
            final String _tmpDocument;
            _tmpDocument = _cursor.getString(_cursorIndexOfDocument);
            final List<FilePart> _tmpFileParts;
            final String _tmp;
            // Each nullable column is checked with `isNull` first, so an SQL NULL reaches its
            // converter or setter as a Java null instead of a default value.
            if (_cursor.isNull(_cursorIndexOfFileParts)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfFileParts);
            }
            _tmpFileParts = __filePartsConverter.fromStringToList(_tmp);
            final String _tmpSyncGroup;
            if (_cursor.isNull(_cursorIndexOfSyncGroup)) {
              _tmpSyncGroup = null;
            } else {
              _tmpSyncGroup = _cursor.getString(_cursorIndexOfSyncGroup);
            }
            final Integer _tmpSyncGroupPriority;
            if (_cursor.isNull(_cursorIndexOfSyncGroupPriority)) {
              _tmpSyncGroupPriority = null;
            } else {
              // Priority is read as an `Integer` so that NULL stays null instead of becoming 0.
              _tmpSyncGroupPriority = _cursor.getInt(_cursorIndexOfSyncGroupPriority);
            }
            final int _tmpFailedAttempts;
            _tmpFailedAttempts = _cursor.getInt(_cursorIndexOfFailedAttempts);
            final Date _tmpLastFailedAttempt;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfLastFailedAttempt)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfLastFailedAttempt);
            }
            _tmpLastFailedAttempt = __dateConverter.fromTimestamp(_tmp_1);
            // The constructor takes the first eight columns. `createdAt`, `failedMessage`,
            // `status` and `applicationId` are set afterwards, so these four must keep their
            // setters or fields.
            _item = new SyncObject(_tmpObjectId,_tmpRegistrationId,_tmpDocument,_tmpFileParts,_tmpSyncGroup,_tmpSyncGroupPriority,_tmpFailedAttempts,_tmpLastFailedAttempt);
            final Date _tmpCreatedAt;
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfCreatedAt);
            }
            _tmpCreatedAt = __dateConverter.fromTimestamp(_tmp_2);
            // A row whose `createdAt` is NULL, or converts to null, fails the whole read with
            // `IllegalStateException`. The finally block still closes the cursor.
            if (_tmpCreatedAt == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
            } else {
              _item.setCreatedAt(_tmpCreatedAt);
            }
            final String _tmpFailedMessage;
            if (_cursor.isNull(_cursorIndexOfFailedMessage)) {
              _tmpFailedMessage = null;
            } else {
              _tmpFailedMessage = _cursor.getString(_cursorIndexOfFailedMessage);
            }
            _item.setFailedMessage$RestSync_release(_tmpFailedMessage);
            // A status text other than PENDING or FAILED throws `IllegalArgumentException` and
            // ends the read.
            _item.setStatus(__SyncStatus_stringToEnum(_cursor.getString(_cursorIndexOfStatus)));
            _item.applicationId = _cursor.getString(_cursorIndexOfApplicationId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor closes before the query object returns to the pool, and both steps run even
          // when a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Same read as the two-argument `getBy`, further limited to rows whose registration id is in the
  // given list. The SQL text is built per call, because the number of placeholders depends on the
  // list size.
  @Override
  public Object getBy(final SyncStatus status, final String appId,
      final List<String> registeredIds,
      final Continuation<? super List<? extends SyncObject>> $completion) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM syncobject WHERE status = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND applicationId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND registrationId IN (");
    // For 3 ids, `appendPlaceholders` writes `?,?,?`, giving `… registrationId IN (?,?,?) ORDER BY
    // createdAt ASC`, and `_argCount` becomes 2 + 3 = 5.
    final int _inputSize = registeredIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY createdAt ASC");
    final String _sql = _stringBuilder.toString();
    // With an empty list, no placeholders are appended and only the two fixed arguments are bound.
    final int _argCount = 2 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindString(_argIndex, __SyncStatus_enumToString(status));
    _argIndex = 2;
    _statement.bindString(_argIndex, appId);
    _argIndex = 3;
    // Ids fill positions 3 onward in list order, so with 3 ids they occupy positions 3, 4 and 5,
    // just after status and application id.
    for (String _item : registeredIds) {
      _statement.bindString(_argIndex, _item);
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SyncObject>>() {
      @Override
      public List<SyncObject> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
          final int _cursorIndexOfRegistrationId = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationId");
          final int _cursorIndexOfDocument = CursorUtil.getColumnIndexOrThrow(_cursor, "document");
          final int _cursorIndexOfFileParts = CursorUtil.getColumnIndexOrThrow(_cursor, "fileParts");
          final int _cursorIndexOfSyncGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "syncGroup");
          final int _cursorIndexOfSyncGroupPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "syncGroupPriority");
          final int _cursorIndexOfFailedAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "failedAttempts");
          final int _cursorIndexOfLastFailedAttempt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastFailedAttempt");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfFailedMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "failedMessage");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfApplicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "applicationId");
          final List<SyncObject> _result = new ArrayList<SyncObject>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            // Named `_item_1` because `_item` is already the loop variable over `registeredIds` in
            // this method.
            final SyncObject _item_1;
            final String _tmpObjectId;
            _tmpObjectId = _cursor.getString(_cursorIndexOfObjectId);
            final String _tmpRegistrationId;
            _tmpRegistrationId = _cursor.getString(_cursorIndexOfRegistrationId);
            final String _tmpDocument;
            _tmpDocument = _cursor.getString(_cursorIndexOfDocument);
            final List<FilePart> _tmpFileParts;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfFileParts)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfFileParts);
            }
            _tmpFileParts = __filePartsConverter.fromStringToList(_tmp);
            final String _tmpSyncGroup;
            if (_cursor.isNull(_cursorIndexOfSyncGroup)) {
              _tmpSyncGroup = null;
            } else {
              _tmpSyncGroup = _cursor.getString(_cursorIndexOfSyncGroup);
            }
            final Integer _tmpSyncGroupPriority;
            if (_cursor.isNull(_cursorIndexOfSyncGroupPriority)) {
              _tmpSyncGroupPriority = null;
            } else {
              _tmpSyncGroupPriority = _cursor.getInt(_cursorIndexOfSyncGroupPriority);
            }
            final int _tmpFailedAttempts;
            _tmpFailedAttempts = _cursor.getInt(_cursorIndexOfFailedAttempts);
            final Date _tmpLastFailedAttempt;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfLastFailedAttempt)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfLastFailedAttempt);
            }
            _tmpLastFailedAttempt = __dateConverter.fromTimestamp(_tmp_1);
            _item_1 = new SyncObject(_tmpObjectId,_tmpRegistrationId,_tmpDocument,_tmpFileParts,_tmpSyncGroup,_tmpSyncGroupPriority,_tmpFailedAttempts,_tmpLastFailedAttempt);
            final Date _tmpCreatedAt;
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfCreatedAt);
            }
            _tmpCreatedAt = __dateConverter.fromTimestamp(_tmp_2);
            if (_tmpCreatedAt == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
            } else {
              _item_1.setCreatedAt(_tmpCreatedAt);
            }
            final String _tmpFailedMessage;
            if (_cursor.isNull(_cursorIndexOfFailedMessage)) {
              _tmpFailedMessage = null;
            } else {
              _tmpFailedMessage = _cursor.getString(_cursorIndexOfFailedMessage);
            }
            _item_1.setFailedMessage$RestSync_release(_tmpFailedMessage);
            _item_1.setStatus(__SyncStatus_stringToEnum(_cursor.getString(_cursorIndexOfStatus)));
            _item_1.applicationId = _cursor.getString(_cursorIndexOfApplicationId);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Blocking read of all rows for an application, in any status, ordered newest `createdAt` first,
  // which is the reverse of `getBy`.
  @Override
  public List<SyncObject> getAll(final String appId) {
    final String _sql = "SELECT * FROM syncobject WHERE applicationId = ? ORDER by createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, appId);
    // Checked after binding but before the query runs, so a call from inside a suspending
    // transaction fails without touching the database.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
      final int _cursorIndexOfRegistrationId = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationId");
      final int _cursorIndexOfDocument = CursorUtil.getColumnIndexOrThrow(_cursor, "document");
      final int _cursorIndexOfFileParts = CursorUtil.getColumnIndexOrThrow(_cursor, "fileParts");
      final int _cursorIndexOfSyncGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "syncGroup");
      final int _cursorIndexOfSyncGroupPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "syncGroupPriority");
      final int _cursorIndexOfFailedAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "failedAttempts");
      final int _cursorIndexOfLastFailedAttempt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastFailedAttempt");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfFailedMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "failedMessage");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfApplicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "applicationId");
      final List<SyncObject> _result = new ArrayList<SyncObject>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SyncObject _item;
        final String _tmpObjectId;
        _tmpObjectId = _cursor.getString(_cursorIndexOfObjectId);
        final String _tmpRegistrationId;
        _tmpRegistrationId = _cursor.getString(_cursorIndexOfRegistrationId);
        final String _tmpDocument;
        _tmpDocument = _cursor.getString(_cursorIndexOfDocument);
        final List<FilePart> _tmpFileParts;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfFileParts)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfFileParts);
        }
        _tmpFileParts = __filePartsConverter.fromStringToList(_tmp);
        final String _tmpSyncGroup;
        if (_cursor.isNull(_cursorIndexOfSyncGroup)) {
          _tmpSyncGroup = null;
        } else {
          _tmpSyncGroup = _cursor.getString(_cursorIndexOfSyncGroup);
        }
        final Integer _tmpSyncGroupPriority;
        if (_cursor.isNull(_cursorIndexOfSyncGroupPriority)) {
          _tmpSyncGroupPriority = null;
        } else {
          _tmpSyncGroupPriority = _cursor.getInt(_cursorIndexOfSyncGroupPriority);
        }
        final int _tmpFailedAttempts;
        _tmpFailedAttempts = _cursor.getInt(_cursorIndexOfFailedAttempts);
        final Date _tmpLastFailedAttempt;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLastFailedAttempt)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfLastFailedAttempt);
        }
        _tmpLastFailedAttempt = __dateConverter.fromTimestamp(_tmp_1);
        _item = new SyncObject(_tmpObjectId,_tmpRegistrationId,_tmpDocument,_tmpFileParts,_tmpSyncGroup,_tmpSyncGroupPriority,_tmpFailedAttempts,_tmpLastFailedAttempt);
        final Date _tmpCreatedAt;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        _tmpCreatedAt = __dateConverter.fromTimestamp(_tmp_2);
        if (_tmpCreatedAt == null) {
          throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
        } else {
          _item.setCreatedAt(_tmpCreatedAt);
        }
        final String _tmpFailedMessage;
        if (_cursor.isNull(_cursorIndexOfFailedMessage)) {
          _tmpFailedMessage = null;
        } else {
          _tmpFailedMessage = _cursor.getString(_cursorIndexOfFailedMessage);
        }
        _item.setFailedMessage$RestSync_release(_tmpFailedMessage);
        _item.setStatus(__SyncStatus_stringToEnum(_cursor.getString(_cursorIndexOfStatus)));
        _item.applicationId = _cursor.getString(_cursorIndexOfApplicationId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Blocking lookup of one object by id within one application. It returns null when no row
  // matches.
  @Override
  public SyncObject getObject(final String id, final String appId) {
    // `LIMIT 1` together with the single `moveToFirst` means at most one row is read, even if
    // several rows share the same id and application id.
    final String _sql = "SELECT * FROM syncobject WHERE objectId = ? AND applicationId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, id);
    _argIndex = 2;
    _statement.bindString(_argIndex, appId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
      final int _cursorIndexOfRegistrationId = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationId");
      final int _cursorIndexOfDocument = CursorUtil.getColumnIndexOrThrow(_cursor, "document");
      final int _cursorIndexOfFileParts = CursorUtil.getColumnIndexOrThrow(_cursor, "fileParts");
      final int _cursorIndexOfSyncGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "syncGroup");
      final int _cursorIndexOfSyncGroupPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "syncGroupPriority");
      final int _cursorIndexOfFailedAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "failedAttempts");
      final int _cursorIndexOfLastFailedAttempt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastFailedAttempt");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfFailedMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "failedMessage");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfApplicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "applicationId");
      final SyncObject _result;
      // An empty cursor makes `moveToFirst` return false, which is how the null result arises. No
      // exception is thrown in that case.
      if(_cursor.moveToFirst()) {
        final String _tmpObjectId;
        _tmpObjectId = _cursor.getString(_cursorIndexOfObjectId);
        final String _tmpRegistrationId;
        _tmpRegistrationId = _cursor.getString(_cursorIndexOfRegistrationId);
        final String _tmpDocument;
        _tmpDocument = _cursor.getString(_cursorIndexOfDocument);
        final List<FilePart> _tmpFileParts;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfFileParts)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfFileParts);
        }
        _tmpFileParts = __filePartsConverter.fromStringToList(_tmp);
        final String _tmpSyncGroup;
        if (_cursor.isNull(_cursorIndexOfSyncGroup)) {
          _tmpSyncGroup = null;
        } else {
          _tmpSyncGroup = _cursor.getString(_cursorIndexOfSyncGroup);
        }
        final Integer _tmpSyncGroupPriority;
        if (_cursor.isNull(_cursorIndexOfSyncGroupPriority)) {
          _tmpSyncGroupPriority = null;
        } else {
          _tmpSyncGroupPriority = _cursor.getInt(_cursorIndexOfSyncGroupPriority);
        }
        final int _tmpFailedAttempts;
        _tmpFailedAttempts = _cursor.getInt(_cursorIndexOfFailedAttempts);
        final Date _tmpLastFailedAttempt;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLastFailedAttempt)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfLastFailedAttempt);
        }
        _tmpLastFailedAttempt = __dateConverter.fromTimestamp(_tmp_1);
        _result = new SyncObject(_tmpObjectId,_tmpRegistrationId,_tmpDocument,_tmpFileParts,_tmpSyncGroup,_tmpSyncGroupPriority,_tmpFailedAttempts,_tmpLastFailedAttempt);
        final Date _tmpCreatedAt;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        _tmpCreatedAt = __dateConverter.fromTimestamp(_tmp_2);
        if (_tmpCreatedAt == null) {
          throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
        } else {
          _result.setCreatedAt(_tmpCreatedAt);
        }
        final String _tmpFailedMessage;
        if (_cursor.isNull(_cursorIndexOfFailedMessage)) {
          _tmpFailedMessage = null;
        } else {
          _tmpFailedMessage = _cursor.getString(_cursorIndexOfFailedMessage);
        }
        _result.setFailedMessage$RestSync_release(_tmpFailedMessage);
        _result.setStatus(__SyncStatus_stringToEnum(_cursor.getString(_cursorIndexOfStatus)));
        _result.applicationId = _cursor.getString(_cursorIndexOfApplicationId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Suspending read of every row whose stored `createdAt` is below `beforeDate`, across all
  // applications and statuses.
  @Override
  public Object fetchStale(final long beforeDate,
      final Continuation<? super List<? extends SyncObject>> $completion) {
    // No application filter and no ORDER BY, so the rows come back in whatever order SQLite
    // produces.
    final String _sql = "SELECT * FROM syncobject WHERE createdAt < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Compared directly against the stored `createdAt` value, so `beforeDate` must use the same
    // scale that `DateConverter.dateToTimestamp` writes.
    _statement.bindLong(_argIndex, beforeDate);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SyncObject>>() {
      @Override
      public List<SyncObject> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
          final int _cursorIndexOfRegistrationId = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationId");
          final int _cursorIndexOfDocument = CursorUtil.getColumnIndexOrThrow(_cursor, "document");
          final int _cursorIndexOfFileParts = CursorUtil.getColumnIndexOrThrow(_cursor, "fileParts");
          final int _cursorIndexOfSyncGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "syncGroup");
          final int _cursorIndexOfSyncGroupPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "syncGroupPriority");
          final int _cursorIndexOfFailedAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "failedAttempts");
          final int _cursorIndexOfLastFailedAttempt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastFailedAttempt");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfFailedMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "failedMessage");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfApplicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "applicationId");
          final List<SyncObject> _result = new ArrayList<SyncObject>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SyncObject _item;
            final String _tmpObjectId;
            _tmpObjectId = _cursor.getString(_cursorIndexOfObjectId);
            final String _tmpRegistrationId;
            _tmpRegistrationId = _cursor.getString(_cursorIndexOfRegistrationId);
            final String _tmpDocument;
            _tmpDocument = _cursor.getString(_cursorIndexOfDocument);
            final List<FilePart> _tmpFileParts;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfFileParts)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfFileParts);
            }
            _tmpFileParts = __filePartsConverter.fromStringToList(_tmp);
            final String _tmpSyncGroup;
            if (_cursor.isNull(_cursorIndexOfSyncGroup)) {
              _tmpSyncGroup = null;
            } else {
              _tmpSyncGroup = _cursor.getString(_cursorIndexOfSyncGroup);
            }
            final Integer _tmpSyncGroupPriority;
            if (_cursor.isNull(_cursorIndexOfSyncGroupPriority)) {
              _tmpSyncGroupPriority = null;
            } else {
              _tmpSyncGroupPriority = _cursor.getInt(_cursorIndexOfSyncGroupPriority);
            }
            final int _tmpFailedAttempts;
            _tmpFailedAttempts = _cursor.getInt(_cursorIndexOfFailedAttempts);
            final Date _tmpLastFailedAttempt;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfLastFailedAttempt)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfLastFailedAttempt);
            }
            _tmpLastFailedAttempt = __dateConverter.fromTimestamp(_tmp_1);
            _item = new SyncObject(_tmpObjectId,_tmpRegistrationId,_tmpDocument,_tmpFileParts,_tmpSyncGroup,_tmpSyncGroupPriority,_tmpFailedAttempts,_tmpLastFailedAttempt);
            final Date _tmpCreatedAt;
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfCreatedAt);
            }
            _tmpCreatedAt = __dateConverter.fromTimestamp(_tmp_2);
            // As in the other readers, a single row without a usable `createdAt` aborts the whole
            // list.
            if (_tmpCreatedAt == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
            } else {
              _item.setCreatedAt(_tmpCreatedAt);
            }
            final String _tmpFailedMessage;
            if (_cursor.isNull(_cursorIndexOfFailedMessage)) {
              _tmpFailedMessage = null;
            } else {
              _tmpFailedMessage = _cursor.getString(_cursorIndexOfFailedMessage);
            }
            _item.setFailedMessage$RestSync_release(_tmpFailedMessage);
            _item.setStatus(__SyncStatus_stringToEnum(_cursor.getString(_cursorIndexOfStatus)));
            _item.applicationId = _cursor.getString(_cursorIndexOfApplicationId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list, so Room is told of no extra type converters that the database must
  // supply.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Maps a status to the text stored in the `status` column. Only PENDING and FAILED have a
  // mapping; any other value throws `IllegalArgumentException`.
  private String __SyncStatus_enumToString(final SyncStatus _value) {
    switch (_value) {
      case PENDING: return "PENDING";
      case FAILED: return "FAILED";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Inverse of the method above. The match is exact and case-sensitive, so stored text such as
  // "pending" throws `IllegalArgumentException`, and a null string throws `NullPointerException`
  // at the switch.
  private SyncStatus __SyncStatus_stringToEnum(final String _value) {
    switch (_value) {
      case "PENDING": {
        return SyncStatus.PENDING;
      }
      case "FAILED": {
        return SyncStatus.FAILED;
      }
      default: {
        throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
      }
    }
  }
}
