/*
 * Runs a caller-built SQL statement on the Room database and returns the integer in the first
 * column of the first result row, closing the cursor on every path.
 */
package com.brinovan.accurad.database;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SimpleSQLiteQuery;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RawExecutorDao_Impl implements RawExecutorDao {
  private final RoomDatabase __db;

  public RawExecutorDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public int performRawQuery(final SimpleSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    // Runs outside a transaction, so statements such as VACUUM can be given here.
    final Cursor _cursor = DBUtil.query(__db, query, false);
    try {
      final int _result;
      // With no result row the method returns 0, so 0 can also mean an empty result.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
