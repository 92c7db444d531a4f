/*
 * Stores, updates, deletes and reads DoseRate rows in a SQLite table through Room, turning each
 * object into 20 bound columns and each result row back into a DoseRate. The constructor builds
 * reusable write statements once. Each write method then runs inside its own transaction, so it
 * either commits fully or rolls back. Each read binds its arguments to a pooled query, walks the
 * cursor, rebuilds DoseRate objects column by column, and releases the cursor and query in a
 * finally block. Every method shares the one RoomDatabase handle. The shared delete statements
 * must be acquired and released in pairs so they can be reused on the next call.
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

import com.brinovan.accurad.database.entities.DoseRate;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements DoseRateDao on one RoomDatabase. Every method runs on the calling thread and returns
 * only after SQLite has finished, so callers must keep these calls off any thread that must not
 * block.
 */
@SuppressWarnings("unchecked")
public final class DoseRateDao_Impl implements DoseRateDao {
  /**
   * The single database that every adapter, shared statement, query and transaction in this class
   * runs against.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole DoseRate objects. The insert statement is compiled once and rebound for each
   * object passed in, including each element of a list.
   */
  private final EntityInsertionAdapter<DoseRate> __insertionAdapterOfDoseRate;

  /**
   * Removes a row by its id alone. Every other field of the passed object is ignored when the row
   * is matched.
   */
  private final EntityDeletionOrUpdateAdapter<DoseRate> __deletionAdapterOfDoseRate;

  /**
   * Rewrites all 20 columns of the row whose id equals the object's id. The id is bound a second
   * time for the WHERE clause.
   */
  private final EntityDeletionOrUpdateAdapter<DoseRate> __updateAdapterOfDoseRate;

  /**
   * Empties the table. It takes no arguments, so the same compiled statement can be reused without
   * binding.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Deletes rows by a cutoff on timestampStart. It takes exactly one bound argument per call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllThatAreOlderThan;

  /**
   * Deletes rows by a drawingSessionId prefix. It takes exactly one bound argument per call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllWithSessionIdThatStartsWith;

  /**
   * Builds only the adapter and statement objects. Each createQuery override supplies the SQL text
   * that Room compiles when that statement is first needed.
   */
  public DoseRateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDoseRate = new EntityInsertionAdapter<DoseRate>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a new row that clashes with an existing row on a primary or unique key
        // makes SQLite delete the old row and insert the new one, instead of failing. The column
        // list order fixes the bind indices used below: id is 1 and addedOn is 20.
        return "INSERT OR REPLACE INTO `DoseRate`(`id`,`prdAddress`,`eventId`,`groupId`,`doseValue_uSv_h`,`countRate`,`bkgDoseValue_uSv_h`,`bkgCountRate`,`timestampStart`,`timestampEnd`,`latitude`,`longitude`,`altitude`,`bearing`,`speed`,`accuracy`,`shouldDraw`,`graphId`,`drawingSessionId`,`addedOn`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DoseRate value) {
        // A null id is bound as SQL NULL rather than 0. What the table then stores for it depends
        // on the column definition.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        // Nullable strings such as prdAddress and groupId are bound as NULL when absent, because
        // bindString cannot take a null value.
        if (value.getPrdAddress() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPrdAddress());
        }
        // eventId is bound without a null check because its getter result is bound straight as a
        // long.
        stmt.bindLong(3, value.getEventId());
        if (value.getGroupId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getGroupId());
        }
        // The four measurement values are bound as doubles in slots 5 to 8. This order must match
        // the column list in the query above.
        stmt.bindDouble(5, value.getDoseValue_uSv_h());
        stmt.bindDouble(6, value.getCountRate());
        stmt.bindDouble(7, value.getBkgDoseValue_uSv_h());
        stmt.bindDouble(8, value.getBkgCountRate());
        // Both timestamps are bound as longs in slots 9 and 10. The range queries later in this
        // class compare against these two columns.
        stmt.bindLong(9, value.getTimestampStart());
        stmt.bindLong(10, value.getTimestampEnd());
        stmt.bindDouble(11, value.getLatitude());
        stmt.bindDouble(12, value.getLongitude());
        // Altitude, bearing, speed and accuracy are written with bindDouble. The readers fetch
        // them back with getFloat, which narrows them to float precision.
        stmt.bindDouble(13, value.getAltitude());
        stmt.bindDouble(14, value.getBearing());
        stmt.bindDouble(15, value.getSpeed());
        stmt.bindDouble(16, value.getAccuracy());
        final int _tmp;
        // SQLite has no boolean type, so true is stored as 1 and false as 0. The readers turn any
        // nonzero value back into true.
        _tmp = value.getShouldDraw() ? 1 : 0;
        stmt.bindLong(17, _tmp);
        if (value.getGraphId() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getGraphId());
        }
        if (value.getDrawingSessionId() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getDrawingSessionId());
        }
        // addedOn takes the last slot. Adding a column means changing the column list, the
        // placeholder count and this chain of indices together, or values shift into the wrong
        // columns.
        stmt.bindLong(20, value.getAddedOn());
      }
    };
    this.__deletionAdapterOfDoseRate = new EntityDeletionOrUpdateAdapter<DoseRate>(__db) {
      @Override
      public String createQuery() {
        // Only the id is used to find the row. Two objects with the same id delete the same row.
        return "DELETE FROM `DoseRate` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DoseRate value) {
        // With a null id the WHERE clause compares against NULL, which is never true. The delete
        // then removes nothing and raises no error.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfDoseRate = new EntityDeletionOrUpdateAdapter<DoseRate>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT means a constraint violation stops this statement and throws. The transaction
        // in update then rolls back, because setTransactionSuccessful is never reached. The
        // statement has 21 placeholders: 20 in SET and the id in WHERE.
        return "UPDATE OR ABORT `DoseRate` SET `id` = ?,`prdAddress` = ?,`eventId` = ?,`groupId` = ?,`doseValue_uSv_h` = ?,`countRate` = ?,`bkgDoseValue_uSv_h` = ?,`bkgCountRate` = ?,`timestampStart` = ?,`timestampEnd` = ?,`latitude` = ?,`longitude` = ?,`altitude` = ?,`bearing` = ?,`speed` = ?,`accuracy` = ?,`shouldDraw` = ?,`graphId` = ?,`drawingSessionId` = ?,`addedOn` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DoseRate value) {
        // Slots 1 to 20 repeat the insert adapter's binding order. Any change to one of the two
        // adapters has to be copied to the other.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getPrdAddress() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPrdAddress());
        }
        stmt.bindLong(3, value.getEventId());
        if (value.getGroupId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getGroupId());
        }
        stmt.bindDouble(5, value.getDoseValue_uSv_h());
        stmt.bindDouble(6, value.getCountRate());
        stmt.bindDouble(7, value.getBkgDoseValue_uSv_h());
        stmt.bindDouble(8, value.getBkgCountRate());
        stmt.bindLong(9, value.getTimestampStart());
        stmt.bindLong(10, value.getTimestampEnd());
        stmt.bindDouble(11, value.getLatitude());
        stmt.bindDouble(12, value.getLongitude());
        stmt.bindDouble(13, value.getAltitude());
        stmt.bindDouble(14, value.getBearing());
        stmt.bindDouble(15, value.getSpeed());
        stmt.bindDouble(16, value.getAccuracy());
        final int _tmp;
        // The boolean is stored as 1 or 0, just as it is on insert.
        _tmp = value.getShouldDraw() ? 1 : 0;
        stmt.bindLong(17, _tmp);
        if (value.getGraphId() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getGraphId());
        }
        if (value.getDrawingSessionId() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getDrawingSessionId());
        }
        stmt.bindLong(20, value.getAddedOn());
        // Slot 21 feeds the WHERE clause with the same id that SET writes, so the row keeps its
        // id. For example, an object with id 7 rewrites row 7. A null id matches no row, so
        // nothing is updated.
        if (value.getId() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The statement has no WHERE clause, so it removes every row regardless of device or time.
        final String _query = "DELETE FROM DoseRate";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllThatAreOlderThan = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The comparison is strict. With a cutoff of 1000, a row starting at 999 is deleted and a
        // row starting at exactly 1000 is kept.
        final String _query = "DELETE FROM DoseRate WHERE timestampStart < ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllWithSessionIdThatStartsWith = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // LIKE ? || '%' matches any drawingSessionId that starts with the argument. Any '%' or
        // '_' inside the argument acts as a wildcard, and
        // SQLite's LIKE ignores ASCII case by default. A null argument makes the whole pattern
        // NULL, so nothing is deleted.
        final String _query = "DELETE FROM DoseRate WHERE drawingSessionId LIKE ? || '%'";
        return _query;
      }
    };
  }

  @Override
  public void insert(final DoseRate state) {
    // Room throws here if this blocking call is made from inside a suspending transaction. The
    // same check opens every public method in this class.
    __db.assertNotSuspendingTransaction();
    // The write sits between begin and end so it commits as one unit. If the adapter throws,
    // setTransactionSuccessful is skipped and endTransaction rolls everything back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDoseRate.insert(state);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<DoseRate> state) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction. A failure on any element rolls back all
      // earlier elements of the same call. An empty list commits an empty transaction.
      __insertionAdapterOfDoseRate.insert(state);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final DoseRate state) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, and that number is dropped here. Deleting an
      // object whose row is already gone is therefore silent.
      __deletionAdapterOfDoseRate.handle(state);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final DoseRate state) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of rows updated is also dropped. An object whose id matches no row leaves the
      // table unchanged and raises no error.
      __updateAdapterOfDoseRate.handle(state);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken before the transaction starts. The finally block hands it
    // back, so the next call can reuse the compiled statement instead of building a new one.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows removed, but this method does not pass that
      // number on.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released after endTransaction. It is released even when the delete
      // throws, so it is never left checked out.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteAllThatAreOlderThan(final long timestampStart) {
    __db.assertNotSuspendingTransaction();
    // The cutoff is bound before the transaction opens. It is the statement's only placeholder, at
    // index 1.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllThatAreOlderThan.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, timestampStart);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // The rollback or commit happens first. Only then is the statement returned to the pool,
      // matching the order used in deleteAll.
      __db.endTransaction();
      __preparedStmtOfDeleteAllThatAreOlderThan.release(_stmt);
    }
  }

  @Override
  public void deleteAllWithSessionIdThatStartsWith(final String sessionId) {
    __db.assertNotSuspendingTransaction();
    // The acquired statement holds the prefix pattern. Its single placeholder sits in front of the
    // appended '%'.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllWithSessionIdThatStartsWith.acquire();
    int _argIndex = 1;
    // A null prefix is bound as NULL rather than skipped, because the placeholder must always be
    // bound before the statement runs.
    if (sessionId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sessionId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release happens in finally, so the shared statement returns to the pool even if the delete
      // fails.
      __preparedStmtOfDeleteAllWithSessionIdThatStartsWith.release(_stmt);
    }
  }

  @Override
  public List<DoseRate> getLast() {
    // The rows are sorted by timestampStart, newest first, and cut to one. The result list holds
    // the single latest row, or nothing when the table is empty. Rows tied on the greatest
    // timestampStart are picked in no defined order.
    final String _sql = "SELECT * FROM DoseRate ORDER BY timestampStart DESC LIMIT 1";
    // The pooled query is acquired with zero arguments because the SQL has no placeholders. It is
    // released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The cursor must be closed in the finally block below. Otherwise it keeps database resources
    // open.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Each column index is looked up once, before the loop, and reused for every row. A column
      // missing from the result makes getColumnIndexOrThrow throw before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPrdAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "prdAddress");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfDoseValueUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "doseValue_uSv_h");
      final int _cursorIndexOfCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "countRate");
      final int _cursorIndexOfBkgDoseValueUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "bkgDoseValue_uSv_h");
      final int _cursorIndexOfBkgCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "bkgCountRate");
      final int _cursorIndexOfTimestampStart = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampStart");
      final int _cursorIndexOfTimestampEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampEnd");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
      final int _cursorIndexOfBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "bearing");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfShouldDraw = CursorUtil.getColumnIndexOrThrow(_cursor, "shouldDraw");
      final int _cursorIndexOfGraphId = CursorUtil.getColumnIndexOrThrow(_cursor, "graphId");
      final int _cursorIndexOfDrawingSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "drawingSessionId");
      final int _cursorIndexOfAddedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "addedOn");
      // getCount sizes the list up front. For this query that size is always 0 or 1.
      final List<DoseRate> _result = new ArrayList<DoseRate>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DoseRate _item;
        final Integer _tmpId;
        // Only id is checked with isNull, so an SQL NULL becomes a null Integer. The other numeric
        // columns are read directly.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpPrdAddress;
        // getString returns null for a NULL column, so the nullable string fields pass straight
        // through.
        _tmpPrdAddress = _cursor.getString(_cursorIndexOfPrdAddress);
        final int _tmpEventId;
        _tmpEventId = _cursor.getInt(_cursorIndexOfEventId);
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        final double _tmpDoseValue_uSv_h;
        _tmpDoseValue_uSv_h = _cursor.getDouble(_cursorIndexOfDoseValueUSvH);
        final double _tmpCountRate;
        _tmpCountRate = _cursor.getDouble(_cursorIndexOfCountRate);
        final double _tmpBkgDoseValue_uSv_h;
        _tmpBkgDoseValue_uSv_h = _cursor.getDouble(_cursorIndexOfBkgDoseValueUSvH);
        final double _tmpBkgCountRate;
        _tmpBkgCountRate = _cursor.getDouble(_cursorIndexOfBkgCountRate);
        final long _tmpTimestampStart;
        _tmpTimestampStart = _cursor.getLong(_cursorIndexOfTimestampStart);
        final long _tmpTimestampEnd;
        _tmpTimestampEnd = _cursor.getLong(_cursorIndexOfTimestampEnd);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final float _tmpAltitude;
        // These four columns were stored as doubles. Reading them with getFloat narrows them to
        // float before they reach the constructor.
        _tmpAltitude = _cursor.getFloat(_cursorIndexOfAltitude);
        final float _tmpBearing;
        _tmpBearing = _cursor.getFloat(_cursorIndexOfBearing);
        final float _tmpSpeed;
        _tmpSpeed = _cursor.getFloat(_cursorIndexOfSpeed);
        final float _tmpAccuracy;
        _tmpAccuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
        final boolean _tmpShouldDraw;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfShouldDraw);
        // Any nonzero stored value becomes true, so 1 and also 2 read back as true.
        _tmpShouldDraw = _tmp != 0;
        final String _tmpGraphId;
        _tmpGraphId = _cursor.getString(_cursorIndexOfGraphId);
        final String _tmpDrawingSessionId;
        _tmpDrawingSessionId = _cursor.getString(_cursorIndexOfDrawingSessionId);
        final long _tmpAddedOn;
        _tmpAddedOn = _cursor.getLong(_cursorIndexOfAddedOn);
        // The arguments follow the table's column order from id to addedOn. The constructor's
        // parameter order must match this sequence.
        _item = new DoseRate(_tmpId,_tmpPrdAddress,_tmpEventId,_tmpGroupId,_tmpDoseValue_uSv_h,_tmpCountRate,_tmpBkgDoseValue_uSv_h,_tmpBkgCountRate,_tmpTimestampStart,_tmpTimestampEnd,_tmpLatitude,_tmpLongitude,_tmpAltitude,_tmpBearing,_tmpSpeed,_tmpAccuracy,_tmpShouldDraw,_tmpGraphId,_tmpDrawingSessionId,_tmpAddedOn);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query is released on every path, including exceptions
      // thrown while mapping.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DoseRate> getRange(final String prdAddress, final long fromDateTime,
      final long toDateTime) {
    // Only rows lying wholly inside the window match: they must start at or after from and end at
    // or before to. For example, with from 100 and to 200, a row spanning 120 to 180 matches, but
    // 90 to 150 and 150 to 210 do not. A null prdAddress matches no row.
    final String _sql = "SELECT * FROM DoseRate WHERE prdAddress = ? AND timestampStart >= ? AND timestampEnd <= ?";
    // Three placeholders are declared, and each one below is bound in order at indices 1, 2 and 3.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // NULL is bound for a missing address so every placeholder is filled. The equality test then
    // matches nothing.
    if (prdAddress == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, prdAddress);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, fromDateTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, toDateTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // The column lookups repeat those in getLast. SELECT * makes the result shape depend on the
      // table, so the mapping below must change whenever the table does.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPrdAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "prdAddress");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfDoseValueUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "doseValue_uSv_h");
      final int _cursorIndexOfCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "countRate");
      final int _cursorIndexOfBkgDoseValueUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "bkgDoseValue_uSv_h");
      final int _cursorIndexOfBkgCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "bkgCountRate");
      final int _cursorIndexOfTimestampStart = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampStart");
      final int _cursorIndexOfTimestampEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampEnd");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
      final int _cursorIndexOfBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "bearing");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfShouldDraw = CursorUtil.getColumnIndexOrThrow(_cursor, "shouldDraw");
      final int _cursorIndexOfGraphId = CursorUtil.getColumnIndexOrThrow(_cursor, "graphId");
      final int _cursorIndexOfDrawingSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "drawingSessionId");
      final int _cursorIndexOfAddedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "addedOn");
      final List<DoseRate> _result = new ArrayList<DoseRate>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DoseRate _item;
        final Integer _tmpId;
        // A NULL id becomes null rather than the 0 that getInt would give.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpPrdAddress;
        _tmpPrdAddress = _cursor.getString(_cursorIndexOfPrdAddress);
        final int _tmpEventId;
        _tmpEventId = _cursor.getInt(_cursorIndexOfEventId);
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        final double _tmpDoseValue_uSv_h;
        _tmpDoseValue_uSv_h = _cursor.getDouble(_cursorIndexOfDoseValueUSvH);
        final double _tmpCountRate;
        _tmpCountRate = _cursor.getDouble(_cursorIndexOfCountRate);
        final double _tmpBkgDoseValue_uSv_h;
        _tmpBkgDoseValue_uSv_h = _cursor.getDouble(_cursorIndexOfBkgDoseValueUSvH);
        final double _tmpBkgCountRate;
        _tmpBkgCountRate = _cursor.getDouble(_cursorIndexOfBkgCountRate);
        final long _tmpTimestampStart;
        _tmpTimestampStart = _cursor.getLong(_cursorIndexOfTimestampStart);
        final long _tmpTimestampEnd;
        _tmpTimestampEnd = _cursor.getLong(_cursorIndexOfTimestampEnd);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final float _tmpAltitude;
        _tmpAltitude = _cursor.getFloat(_cursorIndexOfAltitude);
        final float _tmpBearing;
        _tmpBearing = _cursor.getFloat(_cursorIndexOfBearing);
        final float _tmpSpeed;
        _tmpSpeed = _cursor.getFloat(_cursorIndexOfSpeed);
        final float _tmpAccuracy;
        _tmpAccuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
        final boolean _tmpShouldDraw;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfShouldDraw);
        _tmpShouldDraw = _tmp != 0;
        final String _tmpGraphId;
        _tmpGraphId = _cursor.getString(_cursorIndexOfGraphId);
        final String _tmpDrawingSessionId;
        _tmpDrawingSessionId = _cursor.getString(_cursorIndexOfDrawingSessionId);
        final long _tmpAddedOn;
        _tmpAddedOn = _cursor.getLong(_cursorIndexOfAddedOn);
        // The rows are returned in whatever order SQLite produces, because the query has no ORDER
        // BY.
        _item = new DoseRate(_tmpId,_tmpPrdAddress,_tmpEventId,_tmpGroupId,_tmpDoseValue_uSv_h,_tmpCountRate,_tmpBkgDoseValue_uSv_h,_tmpBkgCountRate,_tmpTimestampStart,_tmpTimestampEnd,_tmpLatitude,_tmpLongitude,_tmpAltitude,_tmpBearing,_tmpSpeed,_tmpAccuracy,_tmpShouldDraw,_tmpGraphId,_tmpDrawingSessionId,_tmpAddedOn);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DoseRate> getRangeForGraph(final String prdAddress, final long fromDateTime,
      final long toDateTime) {
    // Both bounds test timestampEnd, so a row counts if it ends inside the window, wherever it
    // starts. For example, with from 100 and to 200, a row spanning 90 to 150 matches here,
    // although getRange would leave it out.
    final String _sql = "SELECT * FROM DoseRate WHERE prdAddress = ? AND timestampEnd >= ? AND timestampEnd <= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (prdAddress == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, prdAddress);
    }
    _argIndex = 2;
    // fromDateTime and toDateTime fill the two timestampEnd bounds, in that order, and both bounds
    // are inclusive.
    _statement.bindLong(_argIndex, fromDateTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, toDateTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPrdAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "prdAddress");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfDoseValueUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "doseValue_uSv_h");
      final int _cursorIndexOfCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "countRate");
      final int _cursorIndexOfBkgDoseValueUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "bkgDoseValue_uSv_h");
      final int _cursorIndexOfBkgCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "bkgCountRate");
      final int _cursorIndexOfTimestampStart = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampStart");
      final int _cursorIndexOfTimestampEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampEnd");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
      final int _cursorIndexOfBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "bearing");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfShouldDraw = CursorUtil.getColumnIndexOrThrow(_cursor, "shouldDraw");
      final int _cursorIndexOfGraphId = CursorUtil.getColumnIndexOrThrow(_cursor, "graphId");
      final int _cursorIndexOfDrawingSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "drawingSessionId");
      final int _cursorIndexOfAddedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "addedOn");
      final List<DoseRate> _result = new ArrayList<DoseRate>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DoseRate _item;
        final Integer _tmpId;
        // The same null check on id is applied as in the other readers.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpPrdAddress;
        _tmpPrdAddress = _cursor.getString(_cursorIndexOfPrdAddress);
        final int _tmpEventId;
        _tmpEventId = _cursor.getInt(_cursorIndexOfEventId);
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        final double _tmpDoseValue_uSv_h;
        _tmpDoseValue_uSv_h = _cursor.getDouble(_cursorIndexOfDoseValueUSvH);
        final double _tmpCountRate;
        _tmpCountRate = _cursor.getDouble(_cursorIndexOfCountRate);
        final double _tmpBkgDoseValue_uSv_h;
        _tmpBkgDoseValue_uSv_h = _cursor.getDouble(_cursorIndexOfBkgDoseValueUSvH);
        final double _tmpBkgCountRate;
        _tmpBkgCountRate = _cursor.getDouble(_cursorIndexOfBkgCountRate);
        final long _tmpTimestampStart;
        _tmpTimestampStart = _cursor.getLong(_cursorIndexOfTimestampStart);
        final long _tmpTimestampEnd;
        _tmpTimestampEnd = _cursor.getLong(_cursorIndexOfTimestampEnd);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final float _tmpAltitude;
        _tmpAltitude = _cursor.getFloat(_cursorIndexOfAltitude);
        final float _tmpBearing;
        _tmpBearing = _cursor.getFloat(_cursorIndexOfBearing);
        final float _tmpSpeed;
        _tmpSpeed = _cursor.getFloat(_cursorIndexOfSpeed);
        final float _tmpAccuracy;
        _tmpAccuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
        final boolean _tmpShouldDraw;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfShouldDraw);
        // The stored integer is turned back into a boolean.
        _tmpShouldDraw = _tmp != 0;
        final String _tmpGraphId;
        _tmpGraphId = _cursor.getString(_cursorIndexOfGraphId);
        final String _tmpDrawingSessionId;
        _tmpDrawingSessionId = _cursor.getString(_cursorIndexOfDrawingSessionId);
        final long _tmpAddedOn;
        _tmpAddedOn = _cursor.getLong(_cursorIndexOfAddedOn);
        // Each DoseRate is rebuilt with all 20 values in column order.
        _item = new DoseRate(_tmpId,_tmpPrdAddress,_tmpEventId,_tmpGroupId,_tmpDoseValue_uSv_h,_tmpCountRate,_tmpBkgDoseValue_uSv_h,_tmpBkgCountRate,_tmpTimestampStart,_tmpTimestampEnd,_tmpLatitude,_tmpLongitude,_tmpAltitude,_tmpBearing,_tmpSpeed,_tmpAccuracy,_tmpShouldDraw,_tmpGraphId,_tmpDrawingSessionId,_tmpAddedOn);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getTotalForRange(final long fromDate, final long toDate) {
    // This counts over all devices, with the same containment rule as getRange. COUNT(id) skips
    // rows whose id is NULL.
    final String _sql = "SELECT COUNT(id) FROM DoseRate WHERE timestampStart >= ? AND timestampEnd <= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fromDate);
    _argIndex = 2;
    _statement.bindLong(_argIndex, toDate);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // A COUNT query returns a single row. The value is 0 when nothing matches, and the fallback
      // gives 0 as well when the cursor has no row.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getCountForRange(final String prdAddress, final long fromDate, final long toDate) {
    // This counts one device's rows with the same inclusive timestampEnd window as
    // getRangeForGraph. For the same arguments it matches the size of that method's list, except
    // for rows with a NULL id.
    final String _sql = "SELECT COUNT(id) FROM DoseRate WHERE prdAddress = ? AND timestampEnd >= ? AND timestampEnd <= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (prdAddress == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, prdAddress);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, fromDate);
    _argIndex = 3;
    _statement.bindLong(_argIndex, toDate);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // The count is read from column 0 of the first row.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DoseRate> getForPrdEvent(final String prdAddress, final int eventId,
      final long timestampStart) {
    // All three conditions are exact matches. Nothing in this query limits the result to one row,
    // so the list can hold any number of entries. A null prdAddress gives an empty list.
    final String _sql = "SELECT * FROM DoseRate WHERE prdAddress = ? AND eventId = ? AND timestampStart = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (prdAddress == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, prdAddress);
    }
    _argIndex = 2;
    // The int eventId is widened to long for binding. It compares equal to the integer stored by
    // the insert adapter.
    _statement.bindLong(_argIndex, eventId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, timestampStart);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPrdAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "prdAddress");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfDoseValueUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "doseValue_uSv_h");
      final int _cursorIndexOfCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "countRate");
      final int _cursorIndexOfBkgDoseValueUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "bkgDoseValue_uSv_h");
      final int _cursorIndexOfBkgCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "bkgCountRate");
      final int _cursorIndexOfTimestampStart = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampStart");
      final int _cursorIndexOfTimestampEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampEnd");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
      final int _cursorIndexOfBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "bearing");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfShouldDraw = CursorUtil.getColumnIndexOrThrow(_cursor, "shouldDraw");
      final int _cursorIndexOfGraphId = CursorUtil.getColumnIndexOrThrow(_cursor, "graphId");
      final int _cursorIndexOfDrawingSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "drawingSessionId");
      final int _cursorIndexOfAddedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "addedOn");
      final List<DoseRate> _result = new ArrayList<DoseRate>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DoseRate _item;
        final Integer _tmpId;
        // The null id check is the same as in the other readers.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpPrdAddress;
        _tmpPrdAddress = _cursor.getString(_cursorIndexOfPrdAddress);
        final int _tmpEventId;
        _tmpEventId = _cursor.getInt(_cursorIndexOfEventId);
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        final double _tmpDoseValue_uSv_h;
        _tmpDoseValue_uSv_h = _cursor.getDouble(_cursorIndexOfDoseValueUSvH);
        final double _tmpCountRate;
        _tmpCountRate = _cursor.getDouble(_cursorIndexOfCountRate);
        final double _tmpBkgDoseValue_uSv_h;
        _tmpBkgDoseValue_uSv_h = _cursor.getDouble(_cursorIndexOfBkgDoseValueUSvH);
        final double _tmpBkgCountRate;
        _tmpBkgCountRate = _cursor.getDouble(_cursorIndexOfBkgCountRate);
        final long _tmpTimestampStart;
        _tmpTimestampStart = _cursor.getLong(_cursorIndexOfTimestampStart);
        final long _tmpTimestampEnd;
        _tmpTimestampEnd = _cursor.getLong(_cursorIndexOfTimestampEnd);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final float _tmpAltitude;
        _tmpAltitude = _cursor.getFloat(_cursorIndexOfAltitude);
        final float _tmpBearing;
        _tmpBearing = _cursor.getFloat(_cursorIndexOfBearing);
        final float _tmpSpeed;
        _tmpSpeed = _cursor.getFloat(_cursorIndexOfSpeed);
        final float _tmpAccuracy;
        _tmpAccuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
        final boolean _tmpShouldDraw;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfShouldDraw);
        _tmpShouldDraw = _tmp != 0;
        final String _tmpGraphId;
        _tmpGraphId = _cursor.getString(_cursorIndexOfGraphId);
        final String _tmpDrawingSessionId;
        _tmpDrawingSessionId = _cursor.getString(_cursorIndexOfDrawingSessionId);
        final long _tmpAddedOn;
        _tmpAddedOn = _cursor.getLong(_cursorIndexOfAddedOn);
        // The row is rebuilt into a DoseRate in column order.
        _item = new DoseRate(_tmpId,_tmpPrdAddress,_tmpEventId,_tmpGroupId,_tmpDoseValue_uSv_h,_tmpCountRate,_tmpBkgDoseValue_uSv_h,_tmpBkgCountRate,_tmpTimestampStart,_tmpTimestampEnd,_tmpLatitude,_tmpLongitude,_tmpAltitude,_tmpBearing,_tmpSpeed,_tmpAccuracy,_tmpShouldDraw,_tmpGraphId,_tmpDrawingSessionId,_tmpAddedOn);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DoseRate> getByAddedOn(final String prdAddress, final long fromDateTime, final long toDateTime) {
    // This filters on addedOn instead of the measurement timestamps, with both bounds inclusive.
    // For example, from 500 to 600 matches rows with addedOn values of 500, 550 and 600.
    final String _sql = "SELECT * FROM DoseRate WHERE prdAddress = ? AND addedOn >= ? AND addedOn <= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (prdAddress == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, prdAddress);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, fromDateTime);
    _argIndex = 3;
    // The upper bound fills the third placeholder.
    _statement.bindLong(_argIndex, toDateTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPrdAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "prdAddress");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfDoseValueUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "doseValue_uSv_h");
      final int _cursorIndexOfCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "countRate");
      final int _cursorIndexOfBkgDoseValueUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "bkgDoseValue_uSv_h");
      final int _cursorIndexOfBkgCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "bkgCountRate");
      final int _cursorIndexOfTimestampStart = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampStart");
      final int _cursorIndexOfTimestampEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampEnd");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
      final int _cursorIndexOfBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "bearing");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfShouldDraw = CursorUtil.getColumnIndexOrThrow(_cursor, "shouldDraw");
      final int _cursorIndexOfGraphId = CursorUtil.getColumnIndexOrThrow(_cursor, "graphId");
      final int _cursorIndexOfDrawingSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "drawingSessionId");
      final int _cursorIndexOfAddedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "addedOn");
      final List<DoseRate> _result = new ArrayList<DoseRate>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DoseRate _item;
        final Integer _tmpId;
        // The null id check is repeated here.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpPrdAddress;
        _tmpPrdAddress = _cursor.getString(_cursorIndexOfPrdAddress);
        final int _tmpEventId;
        _tmpEventId = _cursor.getInt(_cursorIndexOfEventId);
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        final double _tmpDoseValue_uSv_h;
        _tmpDoseValue_uSv_h = _cursor.getDouble(_cursorIndexOfDoseValueUSvH);
        final double _tmpCountRate;
        _tmpCountRate = _cursor.getDouble(_cursorIndexOfCountRate);
        final double _tmpBkgDoseValue_uSv_h;
        _tmpBkgDoseValue_uSv_h = _cursor.getDouble(_cursorIndexOfBkgDoseValueUSvH);
        final double _tmpBkgCountRate;
        _tmpBkgCountRate = _cursor.getDouble(_cursorIndexOfBkgCountRate);
        final long _tmpTimestampStart;
        _tmpTimestampStart = _cursor.getLong(_cursorIndexOfTimestampStart);
        final long _tmpTimestampEnd;
        _tmpTimestampEnd = _cursor.getLong(_cursorIndexOfTimestampEnd);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final float _tmpAltitude;
        _tmpAltitude = _cursor.getFloat(_cursorIndexOfAltitude);
        final float _tmpBearing;
        _tmpBearing = _cursor.getFloat(_cursorIndexOfBearing);
        final float _tmpSpeed;
        _tmpSpeed = _cursor.getFloat(_cursorIndexOfSpeed);
        final float _tmpAccuracy;
        _tmpAccuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
        final boolean _tmpShouldDraw;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfShouldDraw);
        // The stored integer becomes the shouldDraw boolean.
        _tmpShouldDraw = _tmp != 0;
        final String _tmpGraphId;
        _tmpGraphId = _cursor.getString(_cursorIndexOfGraphId);
        final String _tmpDrawingSessionId;
        _tmpDrawingSessionId = _cursor.getString(_cursorIndexOfDrawingSessionId);
        final long _tmpAddedOn;
        _tmpAddedOn = _cursor.getLong(_cursorIndexOfAddedOn);
        // The same 20-value construction is used as in every other reader.
        _item = new DoseRate(_tmpId,_tmpPrdAddress,_tmpEventId,_tmpGroupId,_tmpDoseValue_uSv_h,_tmpCountRate,_tmpBkgDoseValue_uSv_h,_tmpBkgCountRate,_tmpTimestampStart,_tmpTimestampEnd,_tmpLatitude,_tmpLongitude,_tmpAltitude,_tmpBearing,_tmpSpeed,_tmpAccuracy,_tmpShouldDraw,_tmpGraphId,_tmpDrawingSessionId,_tmpAddedOn);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DoseRate> getLatestDoseRateBy(String prdAddress, String sessionId) {
    // This uses a contains-match: the argument may sit anywhere in
    // drawingSessionId, and '%' and '_' in it act as wildcards. Of the matching rows, only the one
    // with the greatest timestampEnd is returned, and rows tied on that value are picked in no
    // defined order. A null in either argument yields an empty list, because comparisons with NULL
    // are never true.
    final String _sql = "SELECT * FROM DoseRate WHERE prdAddress = ? AND drawingSessionId LIKE '%' || ? || '%' ORDER BY timestampEnd DESC LIMIT 1";
    // Two placeholders are declared: the device address first, then the session fragment.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (prdAddress == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, prdAddress);
    }
    _argIndex = 2;
    // A null sessionId is bound as NULL so that both placeholders are always filled.
    if (sessionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sessionId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPrdAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "prdAddress");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfDoseValueUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "doseValue_uSv_h");
      final int _cursorIndexOfCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "countRate");
      final int _cursorIndexOfBkgDoseValueUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "bkgDoseValue_uSv_h");
      final int _cursorIndexOfBkgCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "bkgCountRate");
      final int _cursorIndexOfTimestampStart = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampStart");
      final int _cursorIndexOfTimestampEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampEnd");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
      final int _cursorIndexOfBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "bearing");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfShouldDraw = CursorUtil.getColumnIndexOrThrow(_cursor, "shouldDraw");
      final int _cursorIndexOfGraphId = CursorUtil.getColumnIndexOrThrow(_cursor, "graphId");
      final int _cursorIndexOfDrawingSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "drawingSessionId");
      final int _cursorIndexOfAddedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "addedOn");
      // The LIMIT 1 keeps the list to 0 or 1 entries.
      final List<DoseRate> _result = new ArrayList<DoseRate>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DoseRate _item;
        final Integer _tmpId;
        // A NULL id maps to a null Integer.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpPrdAddress;
        _tmpPrdAddress = _cursor.getString(_cursorIndexOfPrdAddress);
        final int _tmpEventId;
        _tmpEventId = _cursor.getInt(_cursorIndexOfEventId);
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        final double _tmpDoseValue_uSv_h;
        _tmpDoseValue_uSv_h = _cursor.getDouble(_cursorIndexOfDoseValueUSvH);
        final double _tmpCountRate;
        _tmpCountRate = _cursor.getDouble(_cursorIndexOfCountRate);
        final double _tmpBkgDoseValue_uSv_h;
        _tmpBkgDoseValue_uSv_h = _cursor.getDouble(_cursorIndexOfBkgDoseValueUSvH);
        final double _tmpBkgCountRate;
        _tmpBkgCountRate = _cursor.getDouble(_cursorIndexOfBkgCountRate);
        final long _tmpTimestampStart;
        _tmpTimestampStart = _cursor.getLong(_cursorIndexOfTimestampStart);
        final long _tmpTimestampEnd;
        _tmpTimestampEnd = _cursor.getLong(_cursorIndexOfTimestampEnd);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final float _tmpAltitude;
        _tmpAltitude = _cursor.getFloat(_cursorIndexOfAltitude);
        final float _tmpBearing;
        _tmpBearing = _cursor.getFloat(_cursorIndexOfBearing);
        final float _tmpSpeed;
        _tmpSpeed = _cursor.getFloat(_cursorIndexOfSpeed);
        final float _tmpAccuracy;
        _tmpAccuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
        final boolean _tmpShouldDraw;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfShouldDraw);
        // A nonzero stored value maps to true.
        _tmpShouldDraw = _tmp != 0;
        final String _tmpGraphId;
        _tmpGraphId = _cursor.getString(_cursorIndexOfGraphId);
        final String _tmpDrawingSessionId;
        _tmpDrawingSessionId = _cursor.getString(_cursorIndexOfDrawingSessionId);
        final long _tmpAddedOn;
        _tmpAddedOn = _cursor.getLong(_cursorIndexOfAddedOn);
        // The DoseRate is built from the 20 column values in order.
        _item = new DoseRate(_tmpId,_tmpPrdAddress,_tmpEventId,_tmpGroupId,_tmpDoseValue_uSv_h,_tmpCountRate,_tmpBkgDoseValue_uSv_h,_tmpBkgCountRate,_tmpTimestampStart,_tmpTimestampEnd,_tmpLatitude,_tmpLongitude,_tmpAltitude,_tmpBearing,_tmpSpeed,_tmpAccuracy,_tmpShouldDraw,_tmpGraphId,_tmpDrawingSessionId,_tmpAddedOn);
        _result.add(_item);
      }
      // An empty list means no row matched both the address and the session fragment.
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally keeps the query pool intact even
      // when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

}
