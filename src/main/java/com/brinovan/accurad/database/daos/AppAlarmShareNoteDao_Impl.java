/*
 * Writes AppAlarmShareNote rows and reads them back by appAlarmShareId through Room. The
 * constructor builds one insertion adapter that holds the INSERT OR REPLACE SQL and binds id,
 * appAlarmShareId and content in column order. insert runs that adapter inside a transaction.
 * getAllForAppAlarmShare runs a one-argument SELECT and turns each cursor row into a new entity.
 * Both calls run synchronously on the calling thread.
 */
package com.brinovan.accurad.database.daos;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brinovan.accurad.database.entities.AppAlarmShareNote;

import java.util.ArrayList;
import java.util.List;

public final class AppAlarmShareNoteDao_Impl implements AppAlarmShareNoteDao {
  private final RoomDatabase __db;

  /**
   * Built once and reused by every insert; bind must fill the placeholders in the same order as
   * the column list in createQuery.
   */
  private final EntityInsertionAdapter __insertionAdapterOfAppAlarmShareNote;

  public AppAlarmShareNoteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppAlarmShareNote = new EntityInsertionAdapter<AppAlarmShareNote>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `AppAlarmShareNote`(`id`,`appAlarmShareId`,`content`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppAlarmShareNote value) {
        // A null id is bound as SQL NULL. Passing it straight to bindLong would unbox the Integer
        // and throw a NullPointerException.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        stmt.bindLong(2, value.getAppAlarmShareId());
        if (value.getContent() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getContent());
        }
      }
    };
  }

  @Override
  public void insert(final AppAlarmShareNote note) {
    // Throws if called from inside a suspending transaction, since the work below blocks the
    // caller.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppAlarmShareNote.insert(note);
      // If the insert throws, this line is skipped and endTransaction in the finally block rolls
      // the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<AppAlarmShareNote> getAllForAppAlarmShare(final int appAlarmShareId) {
    final String _sql = "SELECT * FROM AppAlarmShareNote WHERE appAlarmShareId = ?";
    // Comes from Room's pool of reusable query objects, sized for one argument. The finally block
    // must release it so it can return to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, appAlarmShareId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAppAlarmShareId = CursorUtil.getColumnIndexOrThrow(_cursor, "appAlarmShareId");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      // Sized from the row count up front. When no row matches, an empty list is returned, never
      // null.
      final List<AppAlarmShareNote> _result = new ArrayList<AppAlarmShareNote>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppAlarmShareNote _item;
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final int _tmpAppAlarmShareId;
        _tmpAppAlarmShareId = _cursor.getInt(_cursorIndexOfAppAlarmShareId);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item = new AppAlarmShareNote(_tmpId,_tmpAppAlarmShareId,_tmpContent);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
