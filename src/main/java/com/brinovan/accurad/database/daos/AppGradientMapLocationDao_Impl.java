/*
 * Stores AppGradientMapLocation rows, each with an optional id, a colorResourceIndex, an addedOn
 * time, a drawingSessionId, a prdSerialNumber, an addedIndex and a latitude and longitude, and
 * reads back the rows of one prdSerialNumber added after a given time. Writes run in a transaction
 * that commits only when setTransactionSuccessful is reached, so an exception rolls the change
 * back. The two deletes use statements prepared once in the constructor and shared, acquired and
 * released per call. getAll binds its two arguments into a pooled query, maps each cursor row to a
 * location in column order, and closes the cursor and releases the query in finally.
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

import com.brinovan.accurad.database.entities.AppGradientMapLocation;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppGradientMapLocationDao_Impl implements AppGradientMapLocationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AppGradientMapLocation> __insertionAdapterOfAppGradientMapLocation;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllThatAreOlderThan;

  public AppGradientMapLocationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // OR REPLACE lets a row whose key clashes with a stored one overwrite it.
    this.__insertionAdapterOfAppGradientMapLocation = new EntityInsertionAdapter<AppGradientMapLocation>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `AppGradientMapLocation`(`id`,`colorResourceIndex`,`addedOn`,`drawingSessionId`,`prdSerialNumber`,`addedIndex`,`latitude`,`longitude`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppGradientMapLocation value) {
        // Positions follow the INSERT column list; the two string columns, 4 and 5, bind NULL when
        // the value is null, the others are bound directly.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        stmt.bindLong(2, value.getColorResourceIndex());
        stmt.bindLong(3, value.getAddedOn());
        if (value.getDrawingSessionId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDrawingSessionId());
        }
        if (value.getPrdSerialNumber() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPrdSerialNumber());
        }
        stmt.bindLong(6, value.getAddedIndex());
        // Latitude and longitude are bound as doubles, keeping their fractional part.
        stmt.bindDouble(7, value.getLatitude());
        stmt.bindDouble(8, value.getLongitude());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM AppGradientMapLocation";
        return _query;
      }
    };
    // Strict `<`: with a cutoff of 5000 a row added at 4999 goes and one added at 5000 stays.
    this.__preparedStmtOfDeleteAllThatAreOlderThan = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM AppGradientMapLocation WHERE addedOn < ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final AppGradientMapLocation appGradientMapLocation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppGradientMapLocation.insert(appGradientMapLocation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // deleteAll has no placeholder, so nothing is bound and every location row is removed.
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
    // Bound before the transaction opens; the shared statement is released after it ends, even on
    // failure.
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

  // Paired with deleteAllThatAreOlderThan at the same time t, a row added exactly at t is kept by
  // the delete yet not returned here.
  @Override
  public List<AppGradientMapLocation> getAll(final String prdSerialNumber, final long addedOn) {
    // Both filters must hold, and addedOn is strict: with addedOn 5000 a row at 5001 is returned
    // and one at 5000 is not.
    final String _sql = "SELECT * FROM AppGradientMapLocation WHERE prdSerialNumber = ? AND addedOn > ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null prdSerialNumber binds NULL, and `prdSerialNumber = NULL` never matches, so the list
    // comes back empty.
    if (prdSerialNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, prdSerialNumber);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, addedOn);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // Column indexes are looked up by name once; a missing column throws before any row is
      // mapped.
      final int _cursorIndexOfColorResourceIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "colorResourceIndex");
      final int _cursorIndexOfAddedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "addedOn");
      final int _cursorIndexOfDrawingSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "drawingSessionId");
      final int _cursorIndexOfPrdSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "prdSerialNumber");
      final int _cursorIndexOfAddedIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "addedIndex");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final List<AppGradientMapLocation> _result = new ArrayList<AppGradientMapLocation>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppGradientMapLocation _item;
        final Integer _tmpId;
        // A NULL id is mapped to a null Integer, not 0.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final int _tmpColorResourceIndex;
        _tmpColorResourceIndex = _cursor.getInt(_cursorIndexOfColorResourceIndex);
        final long _tmpAddedOn;
        _tmpAddedOn = _cursor.getLong(_cursorIndexOfAddedOn);
        final String _tmpDrawingSessionId;
        _tmpDrawingSessionId = _cursor.getString(_cursorIndexOfDrawingSessionId);
        final String _tmpPrdSerialNumber;
        _tmpPrdSerialNumber = _cursor.getString(_cursorIndexOfPrdSerialNumber);
        final int _tmpAddedIndex;
        _tmpAddedIndex = _cursor.getInt(_cursorIndexOfAddedIndex);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        // Constructor arguments follow the same column order as the INSERT binding, so both must
        // change together.
        _item = new AppGradientMapLocation(_tmpId,_tmpColorResourceIndex,_tmpAddedOn,_tmpDrawingSessionId,_tmpPrdSerialNumber,_tmpAddedIndex,_tmpLatitude,_tmpLongitude);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
