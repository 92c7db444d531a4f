/*
 * Maps SPIRViewSessionData entities to the six columns of the SPIRViewSessionData table (id,
 * start, end, name, index, eventIndex) through a Room database. The constructor builds one
 * reusable statement holder per write operation. insert, delete and update each run their holder
 * inside their own transaction, and clear borrows a shared DELETE statement for the length of its
 * transaction. The two reads cap their SELECT at one row and copy each cursor row into a new
 * entity, so they return a list of zero or one element. Every method first asserts it is not
 * inside a suspending transaction.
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

import com.brinovan.accurad.database.entities.SPIRViewSessionData;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SPIRViewSessionDataDao_Impl implements SPIRViewSessionDataDao {
  // Database that every adapter and query in this class runs against; set once in the constructor.
  private final RoomDatabase __db;

  // Uses INSERT OR REPLACE, so inserting an entity whose id already exists replaces the stored row
  // instead of failing.
  private final EntityInsertionAdapter<SPIRViewSessionData> __insertionAdapterOfSPIRViewSessionData;

  // Deletes by id alone; the other fields of the passed entity play no part.
  private final EntityDeletionOrUpdateAdapter<SPIRViewSessionData> __deletionAdapterOfSPIRViewSessionData;

  // Rewrites every column of the row matched by id; OR ABORT makes a constraint conflict abort the
  // statement rather than replace rows.
  private final EntityDeletionOrUpdateAdapter<SPIRViewSessionData> __updateAdapterOfSPIRViewSessionData;

  // Holds the parameterless DELETE used by clear, so the compiled statement can be reused across
  // calls.
  private final SharedSQLiteStatement __preparedStmtOfClear;

  public SPIRViewSessionDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSPIRViewSessionData = new EntityInsertionAdapter<SPIRViewSessionData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `SPIRViewSessionData`(`id`,`start`,`end`,`name`,`index`,`eventIndex`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SPIRViewSessionData value) {
        // Bind positions follow the column list of the INSERT: 1 id, 2 start, 3 end, 4 name, 5
        // index, 6 eventIndex.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getStart());
        stmt.bindLong(3, value.getEnd());
        // name is the one field that may be null and needs an explicit bindNull; the others are
        // bound directly.
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        stmt.bindLong(5, value.getIndex());
        stmt.bindLong(6, value.getEventIndex());
      }
    };
    this.__deletionAdapterOfSPIRViewSessionData = new EntityDeletionOrUpdateAdapter<SPIRViewSessionData>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `SPIRViewSessionData` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SPIRViewSessionData value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfSPIRViewSessionData = new EntityDeletionOrUpdateAdapter<SPIRViewSessionData>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `SPIRViewSessionData` SET `id` = ?,`start` = ?,`end` = ?,`name` = ?,`index` = ?,`eventIndex` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SPIRViewSessionData value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getStart());
        stmt.bindLong(3, value.getEnd());
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        stmt.bindLong(5, value.getIndex());
        stmt.bindLong(6, value.getEventIndex());
        // Slot 7 feeds the WHERE clause from the same getter as slot 1, so the update finds the
        // row by the id the entity already carries and leaves that id unchanged.
        stmt.bindLong(7, value.getId());
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SPIRViewSessionData";
        return _query;
      }
    };
  }

  @Override
  public void insert(final SPIRViewSessionData spirViewSessionData) {
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // closes the transaction unmarked, so the write is rolled back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSPIRViewSessionData.insert(spirViewSessionData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final SPIRViewSessionData spirViewSessionData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If no row has this id, the DELETE affects nothing and raises no error.
      __deletionAdapterOfSPIRViewSessionData.handle(spirViewSessionData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final SPIRViewSessionData spirViewSessionData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An entity whose id matches no row updates nothing; it is not inserted.
      __updateAdapterOfSPIRViewSessionData.handle(spirViewSessionData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released in the finally after it
    // ends, so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      // Removes every row; on an empty table it simply affects none.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public List<SPIRViewSessionData> getLatest() {
    // Sorting by id descending and keeping one row returns the highest id. For example, ids 3, 7
    // and 5 yield only the row with id 7, and an empty table yields an empty list rather than
    // null.
    final String _sql = "SELECT * FROM SPIRViewSessionData ORDER BY id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Each column index is resolved by name once before the loop, and the lookup throws if the
      // result lacks any of the six columns.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
      final int _cursorIndexOfEventIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "eventIndex");
      // Sized from the row count, which the LIMIT keeps at zero or one.
      final List<SPIRViewSessionData> _result = new ArrayList<SPIRViewSessionData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SPIRViewSessionData _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpStart;
        _tmpStart = _cursor.getLong(_cursorIndexOfStart);
        final long _tmpEnd;
        _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
        final String _tmpName;
        // A NULL name is kept as null instead of being read with getString.
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final int _tmpIndex;
        _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
        final int _tmpEventIndex;
        _tmpEventIndex = _cursor.getInt(_cursorIndexOfEventIndex);
        // Argument order must match the entity constructor: id, start, end, name, index,
        // eventIndex.
        _item = new SPIRViewSessionData(_tmpId,_tmpStart,_tmpEnd,_tmpName,_tmpIndex,_tmpEventIndex);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query in the finally frees both even if a row
      // fails to map.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SPIRViewSessionData> getWithId(final long id) {
    // The LIMIT keeps the result to at most one row, so an id with no stored row gives an empty
    // list.
    final String _sql = "SELECT * FROM SPIRViewSessionData WHERE id = ? ORDER BY id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Query arguments are numbered from 1, so the single id goes in slot 1.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
      final int _cursorIndexOfEventIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "eventIndex");
      final List<SPIRViewSessionData> _result = new ArrayList<SPIRViewSessionData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SPIRViewSessionData _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpStart;
        _tmpStart = _cursor.getLong(_cursorIndexOfStart);
        final long _tmpEnd;
        _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final int _tmpIndex;
        _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
        final int _tmpEventIndex;
        _tmpEventIndex = _cursor.getInt(_cursorIndexOfEventIndex);
        _item = new SPIRViewSessionData(_tmpId,_tmpStart,_tmpEnd,_tmpName,_tmpIndex,_tmpEventIndex);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
