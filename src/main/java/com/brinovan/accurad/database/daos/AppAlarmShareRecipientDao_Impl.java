/*
 * Inserts AppAlarmShareRecipient rows and lists them by appAlarmShareId through Room. An adapter
 * created once in the constructor binds id, appAlarmShareId and contact to an INSERT OR REPLACE
 * statement, so a row that clashes on a unique key is overwritten rather than rejected. insert
 * runs it in a transaction. getAllForAppAlarmShare builds one entity per matching cursor row. Both
 * methods refuse to run inside a suspending transaction.
 */
package com.brinovan.accurad.database.daos;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brinovan.accurad.database.entities.AppAlarmShareRecipient;

import java.util.ArrayList;
import java.util.List;

public final class AppAlarmShareRecipientDao_Impl implements AppAlarmShareRecipientDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfAppAlarmShareRecipient;

  public AppAlarmShareRecipientDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppAlarmShareRecipient = new EntityInsertionAdapter<AppAlarmShareRecipient>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `AppAlarmShareRecipient`(`id`,`appAlarmShareId`,`contact`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppAlarmShareRecipient value) {
        // Binding a null id through bindLong would unbox it and throw, so a null id is bound as
        // SQL NULL instead.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        stmt.bindLong(2, value.getAppAlarmShareId());
        // A missing contact is stored as SQL NULL rather than an empty string.
        if (value.getContact() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getContact());
        }
      }
    };
  }

  @Override
  public void insert(final AppAlarmShareRecipient appAlarmShareRecipient) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppAlarmShareRecipient.insert(appAlarmShareRecipient);
      // Skipped when the adapter throws; the finally block then ends the transaction without
      // committing.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<AppAlarmShareRecipient> getAllForAppAlarmShare(final int appAlarmShareId) {
    final String _sql = "SELECT * FROM AppAlarmShareRecipient WHERE appAlarmShareId = ?";
    // A pooled query object with one argument slot. It is handed back by release in the finally
    // block even when reading fails.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, appAlarmShareId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up once by name before the loop, and the lookup throws if a
      // column is absent from the result.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAppAlarmShareId = CursorUtil.getColumnIndexOrThrow(_cursor, "appAlarmShareId");
      final int _cursorIndexOfContact = CursorUtil.getColumnIndexOrThrow(_cursor, "contact");
      // Capacity matches the row count; an empty result gives an empty list.
      final List<AppAlarmShareRecipient> _result = new ArrayList<AppAlarmShareRecipient>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppAlarmShareRecipient _item;
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final int _tmpAppAlarmShareId;
        _tmpAppAlarmShareId = _cursor.getInt(_cursorIndexOfAppAlarmShareId);
        final String _tmpContact;
        _tmpContact = _cursor.getString(_cursorIndexOfContact);
        _item = new AppAlarmShareRecipient(_tmpId,_tmpAppAlarmShareId,_tmpContact);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
