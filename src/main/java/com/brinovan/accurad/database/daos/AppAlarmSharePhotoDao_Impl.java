package com.brinovan.accurad.database.daos;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brinovan.accurad.database.entities.AppAlarmSharePhoto;

import java.util.ArrayList;
import java.util.List;

public final class AppAlarmSharePhotoDao_Impl implements AppAlarmSharePhotoDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfAppAlarmSharePhoto;

  /**
   * Shared compiled statement. acquire returns the cached one when no other caller holds it, so
   * every user must call release in its finally block; otherwise later calls fall back to
   * compiling fresh statements.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllThatAreOlderThan;

  public AppAlarmSharePhotoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppAlarmSharePhoto = new EntityInsertionAdapter<AppAlarmSharePhoto>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `AppAlarmSharePhoto`(`id`,`appAlarmShareId`,`path`,`appAlarmShareStartedOn`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppAlarmSharePhoto value) {
        // Null ids become SQL NULL instead of being unboxed, which would throw.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        stmt.bindLong(2, value.getAppAlarmShareId());
        if (value.getPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPath());
        }
        // Stored as a long so that deleteAllThatAreOlderThan can compare it numerically against
        // its cutoff.
        stmt.bindLong(4, value.getAppAlarmShareStartedOn());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM AppAlarmSharePhoto";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllThatAreOlderThan = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM AppAlarmSharePhoto WHERE appAlarmShareStartedOn < ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final AppAlarmSharePhoto photo) {
    __db.assertNotSuspendingTransaction();
    // A failed insert skips setTransactionSuccessful, so endTransaction discards it.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppAlarmSharePhoto.insert(photo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Held from before the transaction begins until after it ends, so no other call can rebind it
    // midway.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Clears the whole table, whatever appAlarmShareId each row has.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteAllThatAreOlderThan(final long startedOn) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllThatAreOlderThan.acquire();
    int _argIndex = 1;
    // The comparison is strict. With a cutoff of 1000, a row stamped 999 is deleted and a row
    // stamped 1000 is kept.
    _stmt.bindLong(_argIndex, startedOn);
    __db.beginTransaction();
    try {
      // executeUpdateDelete reports how many rows were removed, but that count is dropped here.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllThatAreOlderThan.release(_stmt);
    }
  }

  @Override
  public List<AppAlarmSharePhoto> getAllForAppAlarmShare(final int appAlarmShareId) {
    final String _sql = "SELECT * FROM AppAlarmSharePhoto WHERE appAlarmShareId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, appAlarmShareId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAppAlarmShareId = CursorUtil.getColumnIndexOrThrow(_cursor, "appAlarmShareId");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfAppAlarmShareStartedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "appAlarmShareStartedOn");
      // Preallocated to the row count; no match yields an empty list.
      final List<AppAlarmSharePhoto> _result = new ArrayList<AppAlarmSharePhoto>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppAlarmSharePhoto _item;
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final int _tmpAppAlarmShareId;
        _tmpAppAlarmShareId = _cursor.getInt(_cursorIndexOfAppAlarmShareId);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        final long _tmpAppAlarmShareStartedOn;
        // Read with getLong, matching the bindLong used when the row was written.
        _tmpAppAlarmShareStartedOn = _cursor.getLong(_cursorIndexOfAppAlarmShareStartedOn);
        _item = new AppAlarmSharePhoto(_tmpId,_tmpAppAlarmShareId,_tmpPath,_tmpAppAlarmShareStartedOn);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
