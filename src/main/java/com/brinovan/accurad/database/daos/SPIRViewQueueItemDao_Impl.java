/*
 * Keeps a queue of SPIRViewQueueItem rows, each with an id, an index, a file name, a value, a
 * timestamp, a send flag and a session name, plus the reads and cleanups around it. Single-row
 * insert, update and delete go through Room adapters, each in its own transaction. The four bulk
 * deletes share the private execute helper, which binds an optional timestamp, runs the statement
 * in a transaction and returns the count of rows changed. The three reads fill a pooled
 * RoomSQLiteQuery and pass it to the private query method, which maps rows to items and releases
 * the query.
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

import com.brinovan.accurad.database.entities.SPIRViewQueueItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A row is still to send while shouldSend is 1; a sent row has shouldSend 0.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SPIRViewQueueItemDao_Impl implements SPIRViewQueueItemDao {
  private final RoomDatabase __db;

  // Insert and update both bind through bindItem, so positions 1 to 7 must match the column order
  // of both statements.
  private final EntityInsertionAdapter<SPIRViewQueueItem> __insertionAdapterOfSPIRViewQueueItem;

  // Deletes by id only; a null id binds NULL, which `id = NULL` never matches.
  private final EntityDeletionOrUpdateAdapter<SPIRViewQueueItem> __deletionAdapterOfSPIRViewQueueItem;

  private final EntityDeletionOrUpdateAdapter<SPIRViewQueueItem> __updateAdapterOfSPIRViewQueueItem;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllThatAreOlderThan;

  private final SharedSQLiteStatement __preparedStmtOfClearSent;

  private final SharedSQLiteStatement __preparedStmtOfBufferCleanup;

  public SPIRViewQueueItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSPIRViewQueueItem = new EntityInsertionAdapter<SPIRViewQueueItem>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `SPIRViewQueueItem`(`id`,`index`,`fileName`,`value`,`timestamp`,`shouldSend`,`sessionName`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SPIRViewQueueItem value) {
        bindItem(stmt, value);
      }
    };
    this.__deletionAdapterOfSPIRViewQueueItem = new EntityDeletionOrUpdateAdapter<SPIRViewQueueItem>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `SPIRViewQueueItem` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SPIRViewQueueItem value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfSPIRViewQueueItem = new EntityDeletionOrUpdateAdapter<SPIRViewQueueItem>(__db) {
      @Override
      public String createQuery() {
        // The id appears twice: it is set again from position 1 and matched in the WHERE from
        // position 8; OR ABORT stops the statement on a constraint conflict.
        return "UPDATE OR ABORT `SPIRViewQueueItem` SET `id` = ?,`index` = ?,`fileName` = ?,`value` = ?,`timestamp` = ?,`shouldSend` = ?,`sessionName` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SPIRViewQueueItem value) {
        // bindItem fills positions 1 to 7, then the WHERE key goes into 8.
        bindItem(stmt, value);
        if (value.getId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getId());
        }
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SPIRViewQueueItem";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllThatAreOlderThan = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SPIRViewQueueItem WHERE timestamp < ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearSent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Inclusive bound: with timestamp 2000, sent rows at 2000 and earlier go, while unsent
        // rows stay whatever their time.
        final String _query = "DELETE FROM SPIRViewQueueItem WHERE shouldSend = 0 AND timestamp <= ?";
        return _query;
      }
    };
    this.__preparedStmtOfBufferCleanup = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The newest 500 rows by rowid are kept whether sent or not; only sent rows outside them
        // are deleted. With rowids 1 to 620, rows 121 to 620 are kept and the sent rows among 1 to
        // 120 are removed, while unsent ones there stay.
        final String _query = "DELETE FROM SPIRViewQueueItem WHERE shouldSend = 0 AND rowid NOT IN (SELECT rowid FROM SPIRViewQueueItem ORDER BY rowid DESC LIMIT 500)";
        return _query;
      }
    };
  }

  // Shared by insert and update: the send flag is stored as 1 or 0, and the three strings bind
  // NULL when null.
  private static void bindItem(SupportSQLiteStatement stmt, SPIRViewQueueItem value) {
    if (value.getId() == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindLong(1, value.getId());
    }
    stmt.bindLong(2, value.getIndex());
    if (value.getFileName() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getFileName());
    }
    if (value.getValue() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getValue());
    }
    stmt.bindLong(5, value.getTimestamp());
    final int _tmp = value.getShouldSend() ? 1 : 0;
    stmt.bindLong(6, _tmp);
    if (value.getSessionName() == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, value.getSessionName());
    }
  }

  @Override
  public void insert(final SPIRViewQueueItem SPIRViewQueueItem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSPIRViewQueueItem.insert(SPIRViewQueueItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final SPIRViewQueueItem SPIRViewQueueItem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfSPIRViewQueueItem.handle(SPIRViewQueueItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final SPIRViewQueueItem SPIRViewQueueItem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfSPIRViewQueueItem.handle(SPIRViewQueueItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Shared by every bulk delete. A non-null timestamp is bound to placeholder 1; the statements
  // with no placeholder pass null. The statement is released in finally after endTransaction, so
  // it goes back to its shared slot even when the delete throws.
  private int execute(final SharedSQLiteStatement statement, final Long timestamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = statement.acquire();
    if (timestamp != null) {
      _stmt.bindLong(1, timestamp);
    }
    __db.beginTransaction();
    try {
      // The count of deleted rows is kept so bufferCleanup can report it; the other callers drop
      // it.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      statement.release(_stmt);
    }
  }

  @Override
  public void clear() {
    // Removes every row, including ones still waiting to be sent.
    execute(__preparedStmtOfClear, null);
  }

  @Override
  public void deleteAllThatAreOlderThan(final long age) {
    // Strict `<` on timestamp, ignoring the send flag: with age 2000 rows at 1999 go and rows at
    // 2000 stay.
    execute(__preparedStmtOfDeleteAllThatAreOlderThan, age);
  }

  @Override
  public void clearSent(final long timestamp) {
    execute(__preparedStmtOfClearSent, timestamp);
  }

  @Override
  public int bufferCleanup() {
    return execute(__preparedStmtOfBufferCleanup, null);
  }

  @Override
  public List<SPIRViewQueueItem> getLast() {
    // The newest row that is still to send, so the drain loop ends once every row is sent.
    final String _sql = "SELECT * FROM SPIRViewQueueItem WHERE id = (SELECT max(id) FROM SPIRViewQueueItem WHERE shouldSend = 1)";
    // Takes no arguments. When no row waits to be sent, max(id) is NULL, the outer `id = NULL`
    // matches nothing and the list is empty.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return query(_statement);
  }

  @Override
  public List<SPIRViewQueueItem> getNearest(final long timestampStart, final long timestampEnd) {
    // Both bounds are exclusive: with 100 and 200, rows at 101 through 199 are returned, not those
    // at 100 or 200.
    final String _sql = "SELECT * FROM SPIRViewQueueItem WHERE timestamp > ? AND timestamp < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, timestampStart);
    _statement.bindLong(2, timestampEnd);
    return query(_statement);
  }

  @Override
  public List<SPIRViewQueueItem> getSentFromTime(final long timestamp) {
    // Only sent rows strictly after the time; clearSent at the same time removes sent rows up to
    // and including it, so the two sets do not overlap.
    final String _sql = "SELECT * FROM SPIRViewQueueItem WHERE shouldSend = 0 AND timestamp > ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, timestamp);
    return query(_statement);
  }

  // Takes ownership of the statement: the cursor is closed and the statement released on every
  // path.
  private List<SPIRViewQueueItem> query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfShouldSend = CursorUtil.getColumnIndexOrThrow(_cursor, "shouldSend");
      final int _cursorIndexOfSessionName = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionName");
      final List<SPIRViewQueueItem> _result = new ArrayList<SPIRViewQueueItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SPIRViewQueueItem _item;
        // The id is read as a Long here, and a NULL id stays null rather than becoming 0.
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final int _tmpIndex;
        _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final boolean _tmpShouldSend;
        // Any nonzero flag reads back as true, matching the 1 written by bindItem.
        _tmpShouldSend = _cursor.getInt(_cursorIndexOfShouldSend) != 0;
        final String _tmpSessionName;
        _tmpSessionName = _cursor.getString(_cursorIndexOfSessionName);
        _item = new SPIRViewQueueItem(_tmpId,_tmpIndex,_tmpFileName,_tmpValue,_tmpTimestamp,_tmpShouldSend,_tmpSessionName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
