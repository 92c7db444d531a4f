/*
 * Records AppAlarmShare rows, each an optional id, an alarm id, a timestamp and a sent flag, and
 * lists every share of one alarm. Insert runs in its own transaction and hands back the new row's
 * id; the lookup binds the alarm id into a pooled query, maps each cursor row to a share, and
 * closes the cursor and releases the query on every path.
 */
package com.brinovan.accurad.database.daos;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brinovan.accurad.database.entities.AppAlarmShare;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppAlarmShareDao_Impl implements AppAlarmShareDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AppAlarmShare> __insertionAdapterOfAppAlarmShare;

  public AppAlarmShareDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // OR REPLACE means a share whose key clashes with a stored row replaces it rather than
    // failing.
    this.__insertionAdapterOfAppAlarmShare = new EntityInsertionAdapter<AppAlarmShare>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `AppAlarmShare`(`id`,`alarmId`,`timestamp`,`isSent`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppAlarmShare value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        stmt.bindLong(2, value.getAlarmId());
        stmt.bindLong(3, value.getTimestamp());
        // The flag is stored as an integer: true becomes 1 and false 0.
        final int _tmp = value.isSent() ? 1 : 0;
        stmt.bindLong(4, _tmp);
      }
    };
  }

  @Override
  public long insert(final AppAlarmShare appAlarmShare) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The row id of the new row keys its recipients, photos and note.
      long _result = __insertionAdapterOfAppAlarmShare.insertAndReturnId(appAlarmShare);
      __db.setTransactionSuccessful();
      // The id is returned only after the commit is marked, and endTransaction still runs in
      // finally when insertion throws.
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<AppAlarmShare> getAllForAlarm(final int alarmId) {
    final String _sql = "SELECT * FROM AppAlarmShare WHERE alarmId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, alarmId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAlarmId = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmId");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfIsSent = CursorUtil.getColumnIndexOrThrow(_cursor, "isSent");
      // The list is sized from the cursor's row count; an unknown alarm id gives an empty list.
      final List<AppAlarmShare> _result = new ArrayList<AppAlarmShare>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppAlarmShare _item;
        final Integer _tmpId;
        // A NULL id is kept as null rather than becoming 0.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final int _tmpAlarmId;
        _tmpAlarmId = _cursor.getInt(_cursorIndexOfAlarmId);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final boolean _tmpIsSent;
        // Any nonzero stored value reads back as true, so the 1 written by insert round-trips.
        _tmpIsSent = _cursor.getInt(_cursorIndexOfIsSent) != 0;
        _item = new AppAlarmShare(_tmpId,_tmpAlarmId,_tmpTimestamp,_tmpIsSent);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
