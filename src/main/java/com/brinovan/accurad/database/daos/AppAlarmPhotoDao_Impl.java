/*
 * Stores and removes AppAlarmPhoto rows, each an optional id, an alarm id, a file path and the
 * alarm's start time, and lists them per alarm. Writes run in a transaction committed only when
 * setTransactionSuccessful is reached, so an exception rolls the change back. The three deletes
 * use statements prepared once in the constructor and shared, acquired per call and released in a
 * finally block. Both lookups fill a pooled RoomSQLiteQuery and hand it to the private query
 * method, which builds the photo list and releases the query.
 */
package com.brinovan.accurad.database.daos;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brinovan.accurad.database.entities.AppAlarmPhoto;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppAlarmPhotoDao_Impl implements AppAlarmPhotoDao {
  private final RoomDatabase __db;

  // OR REPLACE lets a photo whose key clashes with a stored row overwrite it rather than fail.
  private final EntityInsertionAdapter<AppAlarmPhoto> __insertionAdapterOfAppAlarmPhoto;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Rows whose start time equals the cutoff survive: with a cutoff of 1000, a row at 999 is
  // deleted and one at 1000 is kept.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllThatAreOlderThan;

  // Removes one alarm's photo with exactly this path; both must match.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public AppAlarmPhotoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppAlarmPhoto = new EntityInsertionAdapter<AppAlarmPhoto>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `AppAlarmPhoto`(`id`,`alarmId`,`path`,`alarmStartedOn`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppAlarmPhoto value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        // Positions follow the INSERT column list: 1 id, 2 alarmId, 3 path, 4 alarmStartedOn.
        stmt.bindLong(2, value.getAlarmId());
        if (value.getPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPath());
        }
        // alarmStartedOn is bound as a number with no null branch, unlike path.
        stmt.bindLong(4, value.getAlarmStartedOn());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM AppAlarmPhoto";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllThatAreOlderThan = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The photo's age is the start of its alarm, as for the photos of a share.
        final String _query = "DELETE FROM AppAlarmPhoto WHERE alarmStartedOn < ?";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM AppAlarmPhoto WHERE alarmId = ? AND path = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final AppAlarmPhoto appAlarmPhoto) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppAlarmPhoto.insert(appAlarmPhoto);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // With no placeholder the shared statement needs no binding and removes every photo row.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteAllThatAreOlderThan(final long age) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllThatAreOlderThan.acquire();
    int _argIndex = 1;
    // The cutoff is bound before the transaction opens; the statement is released after it ends,
    // in finally.
    _stmt.bindLong(_argIndex, age);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllThatAreOlderThan.release(_stmt);
    }
  }

  @Override
  public void delete(final int id, final String path) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    _argIndex = 2;
    // A null path binds NULL, and `path = NULL` is never true, so nothing is deleted.
    if (path == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, path);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<AppAlarmPhoto> getForAlarm(final int id) {
    final String _sql = "SELECT * FROM AppAlarmPhoto WHERE alarmId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return query(_statement);
  }

  @Override
  public List<AppAlarmPhoto> getForAlarmWithPath(final int id, final String path) {
    final String _sql = "SELECT * FROM AppAlarmPhoto WHERE alarmId = ? AND path = ?";
    // The pooled query is sized for two arguments and is released by query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    if (path == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, path);
    }
    return query(_statement);
  }

  // Owns the statement it is given: the cursor is closed and the statement released on every path,
  // so callers must not touch it afterwards.
  private List<AppAlarmPhoto> query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAlarmId = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmId");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfAlarmStartedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmStartedOn");
      // Capacity is taken from the row count up front so the list does not grow while rows are
      // added.
      final List<AppAlarmPhoto> _result = new ArrayList<AppAlarmPhoto>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppAlarmPhoto _item;
        final Integer _tmpId;
        // A NULL id maps to a null Integer rather than 0.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final int _tmpAlarmId;
        _tmpAlarmId = _cursor.getInt(_cursorIndexOfAlarmId);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        final long _tmpAlarmStartedOn;
        // The start time is read as a long, matching the long it was bound from on insert.
        _tmpAlarmStartedOn = _cursor.getLong(_cursorIndexOfAlarmStartedOn);
        _item = new AppAlarmPhoto(_tmpId,_tmpAlarmId,_tmpPath,_tmpAlarmStartedOn);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
