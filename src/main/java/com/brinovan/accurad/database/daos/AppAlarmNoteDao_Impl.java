/*
 * Stores, removes and looks up AppAlarmNote rows, each an optional id, an alarm id and a text
 * content, through one RoomDatabase. Every write wraps its statement in a transaction that commits
 * only if setTransactionSuccessful is reached, so a thrown exception rolls the change back. The
 * two lookups bind their arguments into a pooled RoomSQLiteQuery and pass it to the private query
 * method, which maps cursor rows to notes and then releases the query. The two bulk deletes use
 * statements built once in the constructor and shared, so each call acquires one and gives it back
 * when done.
 */
package com.brinovan.accurad.database.daos;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brinovan.accurad.database.entities.AppAlarmNote;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppAlarmNoteDao_Impl implements AppAlarmNoteDao {
  private final RoomDatabase __db;

  // Insert uses OR REPLACE, so a note whose key clashes with an existing row overwrites it instead
  // of failing.
  private final EntityInsertionAdapter<AppAlarmNote> __insertionAdapterOfAppAlarmNote;

  // Deletion matches on id alone; a null id binds NULL, and because `id = NULL` is never true in
  // SQL such a note deletes nothing.
  private final EntityDeletionOrUpdateAdapter<AppAlarmNote> __deletionAdapterOfAppAlarmNote;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllForAlarm;

  private final SharedSQLiteStatement __preparedStmtOfDeleteForAlarm;

  public AppAlarmNoteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppAlarmNote = new EntityInsertionAdapter<AppAlarmNote>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `AppAlarmNote`(`id`,`alarmId`,`content`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppAlarmNote value) {
        // Placeholders are filled by position in the column order of the INSERT: 1 id, 2 alarmId,
        // 3 content.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        stmt.bindLong(2, value.getAlarmId());
        if (value.getContent() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getContent());
        }
      }
    };
    this.__deletionAdapterOfAppAlarmNote = new EntityDeletionOrUpdateAdapter<AppAlarmNote>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `AppAlarmNote` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppAlarmNote value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteAllForAlarm = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM AppAlarmNote WHERE alarmId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteForAlarm = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM AppAlarmNote WHERE alarmId = ? AND content = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final AppAlarmNote appAlarmNote) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppAlarmNote.insert(appAlarmNote);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final AppAlarmNote appAlarmNote) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfAppAlarmNote.handle(appAlarmNote);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllForAlarm(final int id) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is bound before the transaction opens and released in the finally block
    // after it ends, so it returns to the pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllForAlarm.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllForAlarm.release(_stmt);
    }
  }

  @Override
  public void deleteForAlarm(final int id, final String notes) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteForAlarm.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    _argIndex = 2;
    // Content is compared with `=`, so a null notes binds NULL and removes no row.
    if (notes == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, notes);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteForAlarm.release(_stmt);
    }
  }

  @Override
  public List<AppAlarmNote> getForAlarm(final int id) {
    final String _sql = "SELECT * FROM AppAlarmNote WHERE alarmId = ?";
    // The pooled query is sized for one argument and is released by query, not here.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return query(_statement);
  }

  @Override
  public List<AppAlarmNote> getForAlarmWithContent(final int id, final String notes) {
    final String _sql = "SELECT * FROM AppAlarmNote WHERE alarmId = ? AND content = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    // A null notes binds NULL, which `content = ?` never matches, so the result is empty.
    if (notes == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, notes);
    }
    return query(_statement);
  }

  // Shared by both lookups: it takes ownership of the statement, so callers must not reuse it
  // after this returns.
  private List<AppAlarmNote> query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Columns are looked up by name once per call; a missing column throws before any row is
      // read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAlarmId = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmId");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final List<AppAlarmNote> _result = new ArrayList<AppAlarmNote>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppAlarmNote _item;
        final Integer _tmpId;
        // A NULL id stays null in the Integer instead of turning into 0.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final int _tmpAlarmId;
        _tmpAlarmId = _cursor.getInt(_cursorIndexOfAlarmId);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item = new AppAlarmNote(_tmpId,_tmpAlarmId,_tmpContent);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
