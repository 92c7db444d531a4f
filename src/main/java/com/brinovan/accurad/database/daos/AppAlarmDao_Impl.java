/*
 * Stores and loads AppAlarm rows in a Room-managed SQLite table named AppAlarm. The constructor
 * builds one insertion adapter, one delete adapter, one update adapter and two reusable delete
 * statements, all tied to the same database field. The write methods pass an entity or a timestamp
 * to one of these helpers inside a begin, mark-successful, end transaction. Each read method
 * builds a pooled query with its own WHERE clause and binds the filter values in placeholder
 * order. It then walks the cursor and turns every row into an AppAlarm through the same
 * 34-argument constructor call. The bind positions in the adapters, the column names read back and
 * the constructor argument order all follow one fixed sequence of 34 columns, so a change to the
 * entity touches each of them.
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

import com.brinovan.accurad.database.entities.AppAlarm;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the AppAlarmDao methods against a single RoomDatabase. An instance holds no row data
 * of its own, only the database and the SQL helpers created in its constructor, so every method
 * reads from or writes to the table directly on each call.
 */
@SuppressWarnings("unchecked")
public final class AppAlarmDao_Impl implements AppAlarmDao {
  /**
   * Database that every statement and query in this class runs against. It also owns the
   * transactions opened by the write methods, and it performs the suspending-transaction check
   * that every method makes before running SQL.
   */
  private final RoomDatabase __db;

  /**
   * Wraps the INSERT OR REPLACE statement and the binder that copies all 34 AppAlarm fields into
   * it. It is created once in the constructor and reused by insert on each call.
   */
  private final EntityInsertionAdapter<AppAlarm> __insertionAdapterOfAppAlarm;

  /**
   * Wraps the delete-by-id statement. Only the entity's id is read from the object passed in, so
   * the values of its other fields make no difference to which row is removed.
   */
  private final EntityDeletionOrUpdateAdapter<AppAlarm> __deletionAdapterOfAppAlarm;

  /**
   * Wraps the full-row UPDATE, which writes every column of the matching row from the entity. A
   * caller who wants to change one field must pass an entity whose other fields already hold the
   * stored values; otherwise those columns are overwritten too.
   */
  private final EntityDeletionOrUpdateAdapter<AppAlarm> __updateAdapterOfAppAlarm;

  /**
   * Reusable statement with no parameters that empties the table. deleteAll borrows it with
   * acquire and must hand it back with release on every path.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Reusable statement with a single timestamp parameter. deleteAllThatAreOlderThan rebinds that
   * parameter on each call before running it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllThatAreOlderThan;

  /**
   * Builds the five SQL helpers around the supplied database, and creating them runs no SQL. Each
   * helper keeps a reference to the same database, so its statements run on the connection and
   * inside the transactions that __db manages.
   */
  public AppAlarmDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Insertion adapter: createQuery supplies the SQL text and bind fills its placeholders from
    // one entity. EntityInsertionAdapter.insert runs the pair for the entity passed to insert.
    this.__insertionAdapterOfAppAlarm = new EntityInsertionAdapter<AppAlarm>(__db) {
      @Override
      public String createQuery() {
        // Lists the 34 columns in a fixed order, with 34 placeholders. Because of OR REPLACE, a
        // new row that collides with an existing row on a uniqueness constraint, such as a
        // repeated id, replaces that row instead of failing the insert.
        return "INSERT OR REPLACE INTO `AppAlarm`(`id`,`prdAddress`,`eventId`,`groupId`,`prdName`,`isSent`,`isFlagged`,`isFromApp`,`category`,`doseValue`,`unit`,`timestamp`,`timestampEnd`,`latitude`,`longitude`,`altitude`,`bearing`,`speed`,`accuracy`,`operationalDuration_s`,`min_DoseRate_uSv_h`,`max_DoseRate_uSv_h`,`mean_DoseRate_uSv_h`,`integrated_Dose_uSv`,`flags`,`timeZoneIndex`,`countRate`,`bkgDoseValue_uSv_h`,`bkgCountRate`,`avgDoseRate`,`maxDoseRate`,`avgCountRate`,`maxCountRate`,`prdModel`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Placeholder positions are 1-based and follow the column list in createQuery exactly:
      // position 1 is id, 2 is prdAddress, 3 is eventId, and so on up to 34 for prdModel. Adding
      // or reordering a column means renumbering every bind call after it.
      @Override
      public void bind(SupportSQLiteStatement stmt, AppAlarm value) {
        // The id is a boxed Integer, so a new entity with no id yet is bound as SQL NULL. Which id
        // the stored row then receives is decided by the table's column definition, not by this
        // binder.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        // Each String field gets an explicit null branch so that a missing value is stored as SQL
        // NULL instead of being passed to bindString. prdAddress, groupId, prdName, category, unit
        // and prdModel all follow this pattern.
        if (value.getPrdAddress() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPrdAddress());
        }
        // eventId is a primitive int on the entity, so it needs no null branch and is widened to a
        // long for bindLong. An eventId of 42 is stored as the integer 42 and read back with
        // getInt as 42.
        stmt.bindLong(3, value.getEventId());
        if (value.getGroupId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getGroupId());
        }
        if (value.getPrdName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPrdName());
        }
        // The table stores booleans as integers: isSent is written as 1 for true and 0 for false.
        // The readers turn any nonzero value back into true.
        final int _tmp;
        _tmp = value.isSent() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        // isFlagged and isFromApp use the same 1/0 encoding at positions 7 and 8. The _tmp locals
        // only hold each converted int before it is bound.
        final int _tmp_1;
        _tmp_1 = value.isFlagged() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isFromApp() ? 1 : 0;
        stmt.bindLong(8, _tmp_2);
        // category is bound at position 9. The read overloads that filter on category compare
        // against this stored text with =, so the value used when querying must equal the string
        // that was saved.
        if (value.getCategory() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCategory());
        }
        // doseValue is a primitive double bound directly, with no null branch. Its unit lives in a
        // separate nullable text column at position 11, so readers must pair the number and the
        // unit themselves.
        stmt.bindDouble(10, value.getDoseValue());
        if (value.getUnit() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUnit());
        }
        // timestamp and timestampEnd are longs bound as SQLite integers. timestamp is also the
        // column that deleteAllThatAreOlderThan and two read overloads filter on, so the values
        // passed to those methods must use the same scale as the stored value.
        stmt.bindLong(12, value.getTimestamp());
        stmt.bindLong(13, value.getTimestampEnd());
        // latitude and longitude are bound as doubles and read back with getDouble, so they keep
        // full double precision through a save and load.
        stmt.bindDouble(14, value.getLatitude());
        stmt.bindDouble(15, value.getLongitude());
        // altitude, bearing, speed and accuracy are floats on the entity. bindDouble widens each
        // one exactly, and the readers narrow it back with getFloat, so a stored 12.5f is read
        // back as 12.5f.
        stmt.bindDouble(16, value.getAltitude());
        stmt.bindDouble(17, value.getBearing());
        stmt.bindDouble(18, value.getSpeed());
        stmt.bindDouble(19, value.getAccuracy());
        // Positions 20 to 24 hold the duration and dose-rate summary values. Each is a double
        // bound with no null branch, in the order the column list names them.
        stmt.bindDouble(20, value.getOperationalDuration_s());
        stmt.bindDouble(21, value.getMin_DoseRate_uSv_h());
        stmt.bindDouble(22, value.getMax_DoseRate_uSv_h());
        stmt.bindDouble(23, value.getMean_DoseRate_uSv_h());
        stmt.bindDouble(24, value.getIntegrated_Dose_uSv());
        // flags and timeZoneIndex are ints widened to longs for binding. The readers use getInt,
        // so the stored values are expected to fit in an int.
        stmt.bindLong(25, value.getFlags());
        stmt.bindLong(26, value.getTimeZoneIndex());
        // Positions 27 to 33 hold the count-rate, background and average/maximum values. All are
        // doubles bound in the same order as their column names in createQuery.
        stmt.bindDouble(27, value.getCountRate());
        stmt.bindDouble(28, value.getBkgDoseValue_uSv_h());
        stmt.bindDouble(29, value.getBkgCountRate());
        stmt.bindDouble(30, value.getAvgDoseRate());
        stmt.bindDouble(31, value.getMaxDoseRate());
        stmt.bindDouble(32, value.getAvgCountRate());
        stmt.bindDouble(33, value.getMaxCountRate());
        // prdModel is the last column, at position 34. The insert statement has exactly 34
        // placeholders, so no further bind follows.
        if (value.getPrdModel() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.getPrdModel());
        }
      }
    };
    // Delete adapter: handle runs its DELETE once for the given entity, binding only the id.
    this.__deletionAdapterOfAppAlarm = new EntityDeletionOrUpdateAdapter<AppAlarm>(__db) {
      @Override
      public String createQuery() {
        // Matches by id alone. If no row has that id, the statement removes nothing and raises no
        // error.
        return "DELETE FROM `AppAlarm` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppAlarm value) {
        // A null id is bound as NULL, and id = NULL is never true in SQL. Deleting an entity whose
        // id was never set therefore removes no row.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    // Update adapter: its bind fills 35 placeholders. The first 34 carry the new column values,
    // and the last carries the id that selects the row.
    this.__updateAdapterOfAppAlarm = new EntityDeletionOrUpdateAdapter<AppAlarm>(__db) {
      @Override
      public String createQuery() {
        // Sets every column, including id, from the entity and selects the row by that same id, so
        // the id itself stays unchanged. OR ABORT makes a constraint violation fail the statement,
        // and the resulting exception skips setTransactionSuccessful in update.
        return "UPDATE OR ABORT `AppAlarm` SET `id` = ?,`prdAddress` = ?,`eventId` = ?,`groupId` = ?,`prdName` = ?,`isSent` = ?,`isFlagged` = ?,`isFromApp` = ?,`category` = ?,`doseValue` = ?,`unit` = ?,`timestamp` = ?,`timestampEnd` = ?,`latitude` = ?,`longitude` = ?,`altitude` = ?,`bearing` = ?,`speed` = ?,`accuracy` = ?,`operationalDuration_s` = ?,`min_DoseRate_uSv_h` = ?,`max_DoseRate_uSv_h` = ?,`mean_DoseRate_uSv_h` = ?,`integrated_Dose_uSv` = ?,`flags` = ?,`timeZoneIndex` = ?,`countRate` = ?,`bkgDoseValue_uSv_h` = ?,`bkgCountRate` = ?,`avgDoseRate` = ?,`maxDoseRate` = ?,`avgCountRate` = ?,`maxCountRate` = ?,`prdModel` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppAlarm value) {
        // Positions 1 to 34 repeat the insert binding exactly. A column added to the SET list must
        // be bound here at the same position as in the insert adapter, which pushes the WHERE id
        // placeholder one position later.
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
        if (value.getPrdName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPrdName());
        }
        final int _tmp;
        _tmp = value.isSent() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isFlagged() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isFromApp() ? 1 : 0;
        stmt.bindLong(8, _tmp_2);
        if (value.getCategory() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCategory());
        }
        stmt.bindDouble(10, value.getDoseValue());
        if (value.getUnit() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUnit());
        }
        stmt.bindLong(12, value.getTimestamp());
        stmt.bindLong(13, value.getTimestampEnd());
        stmt.bindDouble(14, value.getLatitude());
        stmt.bindDouble(15, value.getLongitude());
        stmt.bindDouble(16, value.getAltitude());
        stmt.bindDouble(17, value.getBearing());
        stmt.bindDouble(18, value.getSpeed());
        stmt.bindDouble(19, value.getAccuracy());
        stmt.bindDouble(20, value.getOperationalDuration_s());
        stmt.bindDouble(21, value.getMin_DoseRate_uSv_h());
        stmt.bindDouble(22, value.getMax_DoseRate_uSv_h());
        stmt.bindDouble(23, value.getMean_DoseRate_uSv_h());
        stmt.bindDouble(24, value.getIntegrated_Dose_uSv());
        stmt.bindLong(25, value.getFlags());
        stmt.bindLong(26, value.getTimeZoneIndex());
        stmt.bindDouble(27, value.getCountRate());
        stmt.bindDouble(28, value.getBkgDoseValue_uSv_h());
        stmt.bindDouble(29, value.getBkgCountRate());
        stmt.bindDouble(30, value.getAvgDoseRate());
        stmt.bindDouble(31, value.getMaxDoseRate());
        stmt.bindDouble(32, value.getAvgCountRate());
        stmt.bindDouble(33, value.getMaxCountRate());
        if (value.getPrdModel() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.getPrdModel());
        }
        // Position 35 is the WHERE id placeholder, bound from the same getter as position 1. For
        // an entity with id 7, both positions receive 7, so row 7 is rewritten in place. With a
        // null id, nothing matches and nothing is updated.
        if (value.getId() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindLong(35, value.getId());
        }
      }
    };
    // Shared statement for deleteAll. It is prepared from this text when first acquired and then
    // reused on later calls.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row in AppAlarm is removed regardless of its
        // contents.
        final String _query = "DELETE FROM AppAlarm";
        return _query;
      }
    };
    // Shared statement for deleteAllThatAreOlderThan. Its single placeholder is rebound on each
    // call.
    this.__preparedStmtOfDeleteAllThatAreOlderThan = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The comparison is strict. With a time of 1000, a row with timestamp 999 is deleted and a
        // row with timestamp exactly 1000 is kept.
        final String _query = "DELETE FROM AppAlarm WHERE timestamp < ?";
        return _query;
      }
    };
  }

  /**
   * Saves one entity through the insertion adapter inside its own transaction. Because of OR
   * REPLACE, saving an entity whose id already exists replaces all 34 columns of that row.
   */
  @Override
  public void insert(final AppAlarm event) {
    // Throws if called while a suspending Room transaction is active. The check runs before any
    // SQL, so a misuse fails before the table is touched.
    __db.assertNotSuspendingTransaction();
    // Wrapping the single statement in a transaction makes the insert all-or-nothing: the row is
    // either fully written or not written at all.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppAlarm.insert(event);
      // Reached only if the insert did not throw. Without this call, endTransaction rolls the
      // insert back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on both success and failure. It commits when the transaction was marked successful
      // and rolls back otherwise, and then any exception from the insert continues to the caller.
      __db.endTransaction();
    }
  }

  /**
   * Removes the row whose id equals the entity's id, inside its own transaction. An entity with no
   * matching row leaves the table unchanged.
   */
  @Override
  public void delete(final AppAlarm event) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the id and runs the DELETE once. It returns how many rows were affected, but
      // that count is dropped here, so delete gives no sign of whether anything was removed.
      __deletionAdapterOfAppAlarm.handle(event);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites all columns of the row with the entity's id, inside a transaction. The caller must
   * have read or built the full entity first, because no column is left out of the SET list.
   */
  @Override
  public void update(final AppAlarm event) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If no row has the entity's id, handle changes nothing and raises no error. update
      // therefore cannot create a missing row; insert does that.
      __updateAdapterOfAppAlarm.handle(event);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Empties the AppAlarm table in one transaction, using the shared statement that has no
   * arguments.
   */
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Borrowed before the transaction opens and returned only in the finally block, so the
    // statement is handed back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete reports how many rows were deleted, but the count is discarded.
      // Callers cannot tell an already empty table from a full one.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction, so the statement stays held until the commit or rollback
      // has finished. Leaving out the release would keep the shared statement marked as held.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Deletes every row whose timestamp is strictly below time, in one transaction. The time passed
   * in must use the same scale as the stored timestamps.
   */
  @Override
  public void deleteAllThatAreOlderThan(final long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllThatAreOlderThan.acquire();
    int _argIndex = 1;
    // Bound at position 1 before the transaction begins. A time of 0 removes only rows with
    // negative timestamps, while Long.MAX_VALUE removes every row whose timestamp is below that
    // maximum.
    _stmt.bindLong(_argIndex, time);
    __db.beginTransaction();
    try {
      // Runs the DELETE once. As in deleteAll, the count of affected rows is not passed back to
      // the caller.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Handed back in finally after endTransaction, pairing this call's single acquire with a
      // single release.
      __preparedStmtOfDeleteAllThatAreOlderThan.release(_stmt);
    }
  }

  /**
   * Loads every AppAlarm row into a new list in one pass over the table. Each row becomes a
   * freshly constructed entity, so changes made to the returned objects reach the database only
   * through a later update or insert.
   */
  @Override
  public List<AppAlarm> getAll() {
    // There is no ORDER BY, so the order of the returned list is whatever SQLite produces and
    // should not be relied on.
    final String _sql = "SELECT * FROM AppAlarm";
    // Takes a query object from Room's pool, sized for zero arguments. It must be released in the
    // finally block so the pool can reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The same suspending-transaction check that the write methods make, applied here before the
    // query runs.
    __db.assertNotSuspendingTransaction();
    // false tells DBUtil to return the database cursor without copying it. Rows are read straight
    // from that cursor, which must be closed in finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Each column position is looked up by name once, before the loop, so the loop does no name
      // lookups and SELECT * may return the columns in any order. getColumnIndexOrThrow throws if
      // a named column is missing from the table.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPrdAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "prdAddress");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfPrdName = CursorUtil.getColumnIndexOrThrow(_cursor, "prdName");
      final int _cursorIndexOfIsSent = CursorUtil.getColumnIndexOrThrow(_cursor, "isSent");
      final int _cursorIndexOfIsFlagged = CursorUtil.getColumnIndexOrThrow(_cursor, "isFlagged");
      final int _cursorIndexOfIsFromApp = CursorUtil.getColumnIndexOrThrow(_cursor, "isFromApp");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfDoseValue = CursorUtil.getColumnIndexOrThrow(_cursor, "doseValue");
      final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfTimestampEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampEnd");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
      final int _cursorIndexOfBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "bearing");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfOperationalDurationS = CursorUtil.getColumnIndexOrThrow(_cursor, "operationalDuration_s");
      final int _cursorIndexOfMinDoseRateUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "min_DoseRate_uSv_h");
      final int _cursorIndexOfMaxDoseRateUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "max_DoseRate_uSv_h");
      final int _cursorIndexOfMeanDoseRateUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "mean_DoseRate_uSv_h");
      final int _cursorIndexOfIntegratedDoseUSv = CursorUtil.getColumnIndexOrThrow(_cursor, "integrated_Dose_uSv");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfTimeZoneIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZoneIndex");
      final int _cursorIndexOfCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "countRate");
      final int _cursorIndexOfBkgDoseValueUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "bkgDoseValue_uSv_h");
      final int _cursorIndexOfBkgCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "bkgCountRate");
      final int _cursorIndexOfAvgDoseRate = CursorUtil.getColumnIndexOrThrow(_cursor, "avgDoseRate");
      final int _cursorIndexOfMaxDoseRate = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDoseRate");
      final int _cursorIndexOfAvgCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "avgCountRate");
      final int _cursorIndexOfMaxCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "maxCountRate");
      final int _cursorIndexOfPrdModel = CursorUtil.getColumnIndexOrThrow(_cursor, "prdModel");
      // Pre-sized to the cursor's row count. With no rows, the loop below never runs and an empty
      // list, not null, is returned.
      final List<AppAlarm> _result = new ArrayList<AppAlarm>(_cursor.getCount());
      // moveToNext starts from before the first row, so each row is visited once, and the loop
      // ends when it returns false.
      while (_cursor.moveToNext()) {
        final AppAlarm _item;
        final Integer _tmpId;
        // id is nullable in the entity, so a NULL id column becomes a null Integer rather than a
        // number. When a value is present, it is read with getInt.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpPrdAddress;
        if (_cursor.isNull(_cursorIndexOfPrdAddress)) {
          _tmpPrdAddress = null;
        } else {
          _tmpPrdAddress = _cursor.getString(_cursorIndexOfPrdAddress);
        }
        // eventId is read without an isNull check because the entity's constructor takes a
        // primitive int for it. Only the reference-typed fields go through a null branch.
        final int _tmpEventId;
        _tmpEventId = _cursor.getInt(_cursorIndexOfEventId);
        final String _tmpGroupId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        }
        final String _tmpPrdName;
        if (_cursor.isNull(_cursorIndexOfPrdName)) {
          _tmpPrdName = null;
        } else {
          _tmpPrdName = _cursor.getString(_cursorIndexOfPrdName);
        }
        // isSent is decoded with nonzero meaning true: a stored 1 gives true, 0 gives false, and a
        // stored 2 would also give true.
        final boolean _tmpIsSent;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSent);
        _tmpIsSent = _tmp != 0;
        final boolean _tmpIsFlagged;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFlagged);
        _tmpIsFlagged = _tmp_1 != 0;
        final boolean _tmpIsFromApp;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsFromApp);
        _tmpIsFromApp = _tmp_2 != 0;
        final String _tmpCategory;
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _tmpCategory = null;
        } else {
          _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        }
        final double _tmpDoseValue;
        _tmpDoseValue = _cursor.getDouble(_cursorIndexOfDoseValue);
        final String _tmpUnit;
        if (_cursor.isNull(_cursorIndexOfUnit)) {
          _tmpUnit = null;
        } else {
          _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        }
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final long _tmpTimestampEnd;
        _tmpTimestampEnd = _cursor.getLong(_cursorIndexOfTimestampEnd);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        // The four float fields from altitude to accuracy are read with getFloat, because the
        // entity constructor expects floats, even though they were written with bindDouble.
        final float _tmpAltitude;
        _tmpAltitude = _cursor.getFloat(_cursorIndexOfAltitude);
        final float _tmpBearing;
        _tmpBearing = _cursor.getFloat(_cursorIndexOfBearing);
        final float _tmpSpeed;
        _tmpSpeed = _cursor.getFloat(_cursorIndexOfSpeed);
        final float _tmpAccuracy;
        _tmpAccuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
        final double _tmpOperationalDuration_s;
        _tmpOperationalDuration_s = _cursor.getDouble(_cursorIndexOfOperationalDurationS);
        final double _tmpMin_DoseRate_uSv_h;
        _tmpMin_DoseRate_uSv_h = _cursor.getDouble(_cursorIndexOfMinDoseRateUSvH);
        final double _tmpMax_DoseRate_uSv_h;
        _tmpMax_DoseRate_uSv_h = _cursor.getDouble(_cursorIndexOfMaxDoseRateUSvH);
        final double _tmpMean_DoseRate_uSv_h;
        _tmpMean_DoseRate_uSv_h = _cursor.getDouble(_cursorIndexOfMeanDoseRateUSvH);
        final double _tmpIntegrated_Dose_uSv;
        _tmpIntegrated_Dose_uSv = _cursor.getDouble(_cursorIndexOfIntegratedDoseUSv);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final int _tmpTimeZoneIndex;
        _tmpTimeZoneIndex = _cursor.getInt(_cursorIndexOfTimeZoneIndex);
        final double _tmpCountRate;
        _tmpCountRate = _cursor.getDouble(_cursorIndexOfCountRate);
        final double _tmpBkgDoseValue_uSv_h;
        _tmpBkgDoseValue_uSv_h = _cursor.getDouble(_cursorIndexOfBkgDoseValueUSvH);
        final double _tmpBkgCountRate;
        _tmpBkgCountRate = _cursor.getDouble(_cursorIndexOfBkgCountRate);
        final double _tmpAvgDoseRate;
        _tmpAvgDoseRate = _cursor.getDouble(_cursorIndexOfAvgDoseRate);
        final double _tmpMaxDoseRate;
        _tmpMaxDoseRate = _cursor.getDouble(_cursorIndexOfMaxDoseRate);
        final double _tmpAvgCountRate;
        _tmpAvgCountRate = _cursor.getDouble(_cursorIndexOfAvgCountRate);
        final double _tmpMaxCountRate;
        _tmpMaxCountRate = _cursor.getDouble(_cursorIndexOfMaxCountRate);
        final String _tmpPrdModel;
        if (_cursor.isNull(_cursorIndexOfPrdModel)) {
          _tmpPrdModel = null;
        } else {
          _tmpPrdModel = _cursor.getString(_cursorIndexOfPrdModel);
        }
        // Arguments must follow the AppAlarm constructor's parameter order exactly. Several
        // neighbouring fields share a type, such as the run of doubles from operationalDuration_s
        // to integrated_Dose_uSv, so swapping two of them would still compile but put values into
        // the wrong fields.
        _item = new AppAlarm(_tmpId,_tmpPrdAddress,_tmpEventId,_tmpGroupId,_tmpPrdName,_tmpIsSent,_tmpIsFlagged,_tmpIsFromApp,_tmpCategory,_tmpDoseValue,_tmpUnit,_tmpTimestamp,_tmpTimestampEnd,_tmpLatitude,_tmpLongitude,_tmpAltitude,_tmpBearing,_tmpSpeed,_tmpAccuracy,_tmpOperationalDuration_s,_tmpMin_DoseRate_uSv_h,_tmpMax_DoseRate_uSv_h,_tmpMean_DoseRate_uSv_h,_tmpIntegrated_Dose_uSv,_tmpFlags,_tmpTimeZoneIndex,_tmpCountRate,_tmpBkgDoseValue_uSv_h,_tmpBkgCountRate,_tmpAvgDoseRate,_tmpMaxDoseRate,_tmpAvgCountRate,_tmpMaxCountRate,_tmpPrdModel);
        _result.add(_item);
      }
      // Returned from inside try, but the finally block runs first, so the cursor is already
      // closed when the caller receives the list.
      return _result;
    } finally {
      // Closing the cursor frees the database resources it holds. The list holds plain objects
      // built from copied values, so nothing in it depends on the cursor afterwards.
      _cursor.close();
      // Returns the query object to Room's pool so later queries can reuse it. This also runs when
      // building a row throws.
      _statement.release();
    }
  }

  /**
   * Loads the rows whose prdAddress equals the given text, using the same row mapping as getAll.
   */
  @Override
  public List<AppAlarm> getAllForPrd(final String prdAddress) {
    // One placeholder compared with =, so a row matches only when its stored prdAddress equals the
    // argument.
    final String _sql = "SELECT * FROM AppAlarm WHERE prdAddress = ?";
    // Pooled query object sized for the single argument bound below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null address is bound as NULL, and prdAddress = NULL is never true in SQL. Passing null
    // therefore returns an empty list, even when rows with a NULL prdAddress exist.
    if (prdAddress == null) {
      _statement.bindNull(_argIndex);
    } else {
      // A non-null address is bound as text at position 1. An address that matches no row gives an
      // empty list.
      _statement.bindString(_argIndex, prdAddress);
    }
    __db.assertNotSuspendingTransaction();
    // Column positions are looked up again for this cursor; positions found for another query's
    // cursor are not reused.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPrdAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "prdAddress");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfPrdName = CursorUtil.getColumnIndexOrThrow(_cursor, "prdName");
      final int _cursorIndexOfIsSent = CursorUtil.getColumnIndexOrThrow(_cursor, "isSent");
      final int _cursorIndexOfIsFlagged = CursorUtil.getColumnIndexOrThrow(_cursor, "isFlagged");
      final int _cursorIndexOfIsFromApp = CursorUtil.getColumnIndexOrThrow(_cursor, "isFromApp");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfDoseValue = CursorUtil.getColumnIndexOrThrow(_cursor, "doseValue");
      final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfTimestampEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampEnd");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
      final int _cursorIndexOfBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "bearing");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfOperationalDurationS = CursorUtil.getColumnIndexOrThrow(_cursor, "operationalDuration_s");
      final int _cursorIndexOfMinDoseRateUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "min_DoseRate_uSv_h");
      final int _cursorIndexOfMaxDoseRateUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "max_DoseRate_uSv_h");
      final int _cursorIndexOfMeanDoseRateUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "mean_DoseRate_uSv_h");
      final int _cursorIndexOfIntegratedDoseUSv = CursorUtil.getColumnIndexOrThrow(_cursor, "integrated_Dose_uSv");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfTimeZoneIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZoneIndex");
      final int _cursorIndexOfCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "countRate");
      final int _cursorIndexOfBkgDoseValueUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "bkgDoseValue_uSv_h");
      final int _cursorIndexOfBkgCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "bkgCountRate");
      final int _cursorIndexOfAvgDoseRate = CursorUtil.getColumnIndexOrThrow(_cursor, "avgDoseRate");
      final int _cursorIndexOfMaxDoseRate = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDoseRate");
      final int _cursorIndexOfAvgCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "avgCountRate");
      final int _cursorIndexOfMaxCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "maxCountRate");
      final int _cursorIndexOfPrdModel = CursorUtil.getColumnIndexOrThrow(_cursor, "prdModel");
      // Capacity comes from this filtered cursor, so it equals the number of rows that matched the
      // address.
      final List<AppAlarm> _result = new ArrayList<AppAlarm>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AppAlarm _item;
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        // prdAddress still goes through the null branch even though the WHERE clause matches only
        // non-NULL values, because the mapping code is the same in every query.
        final String _tmpPrdAddress;
        if (_cursor.isNull(_cursorIndexOfPrdAddress)) {
          _tmpPrdAddress = null;
        } else {
          _tmpPrdAddress = _cursor.getString(_cursorIndexOfPrdAddress);
        }
        final int _tmpEventId;
        _tmpEventId = _cursor.getInt(_cursorIndexOfEventId);
        final String _tmpGroupId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        }
        final String _tmpPrdName;
        if (_cursor.isNull(_cursorIndexOfPrdName)) {
          _tmpPrdName = null;
        } else {
          _tmpPrdName = _cursor.getString(_cursorIndexOfPrdName);
        }
        final boolean _tmpIsSent;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSent);
        _tmpIsSent = _tmp != 0;
        final boolean _tmpIsFlagged;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFlagged);
        _tmpIsFlagged = _tmp_1 != 0;
        final boolean _tmpIsFromApp;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsFromApp);
        _tmpIsFromApp = _tmp_2 != 0;
        final String _tmpCategory;
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _tmpCategory = null;
        } else {
          _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        }
        // doseValue comes back with getDouble, and unit comes back as a nullable String. The two
        // are passed to the constructor as separate arguments.
        final double _tmpDoseValue;
        _tmpDoseValue = _cursor.getDouble(_cursorIndexOfDoseValue);
        final String _tmpUnit;
        if (_cursor.isNull(_cursorIndexOfUnit)) {
          _tmpUnit = null;
        } else {
          _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        }
        // timestamp and timestampEnd are read with getLong to match the longs the binders wrote,
        // so values beyond the int range keep their full value.
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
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
        final double _tmpOperationalDuration_s;
        _tmpOperationalDuration_s = _cursor.getDouble(_cursorIndexOfOperationalDurationS);
        final double _tmpMin_DoseRate_uSv_h;
        _tmpMin_DoseRate_uSv_h = _cursor.getDouble(_cursorIndexOfMinDoseRateUSvH);
        final double _tmpMax_DoseRate_uSv_h;
        _tmpMax_DoseRate_uSv_h = _cursor.getDouble(_cursorIndexOfMaxDoseRateUSvH);
        final double _tmpMean_DoseRate_uSv_h;
        _tmpMean_DoseRate_uSv_h = _cursor.getDouble(_cursorIndexOfMeanDoseRateUSvH);
        final double _tmpIntegrated_Dose_uSv;
        _tmpIntegrated_Dose_uSv = _cursor.getDouble(_cursorIndexOfIntegratedDoseUSv);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final int _tmpTimeZoneIndex;
        _tmpTimeZoneIndex = _cursor.getInt(_cursorIndexOfTimeZoneIndex);
        final double _tmpCountRate;
        _tmpCountRate = _cursor.getDouble(_cursorIndexOfCountRate);
        final double _tmpBkgDoseValue_uSv_h;
        _tmpBkgDoseValue_uSv_h = _cursor.getDouble(_cursorIndexOfBkgDoseValueUSvH);
        final double _tmpBkgCountRate;
        _tmpBkgCountRate = _cursor.getDouble(_cursorIndexOfBkgCountRate);
        final double _tmpAvgDoseRate;
        _tmpAvgDoseRate = _cursor.getDouble(_cursorIndexOfAvgDoseRate);
        final double _tmpMaxDoseRate;
        _tmpMaxDoseRate = _cursor.getDouble(_cursorIndexOfMaxDoseRate);
        final double _tmpAvgCountRate;
        _tmpAvgCountRate = _cursor.getDouble(_cursorIndexOfAvgCountRate);
        final double _tmpMaxCountRate;
        _tmpMaxCountRate = _cursor.getDouble(_cursorIndexOfMaxCountRate);
        final String _tmpPrdModel;
        if (_cursor.isNull(_cursorIndexOfPrdModel)) {
          _tmpPrdModel = null;
        } else {
          _tmpPrdModel = _cursor.getString(_cursorIndexOfPrdModel);
        }
        // Each matching row produces one new AppAlarm; rows that share a prdAddress are not merged
        // or de-duplicated.
        _item = new AppAlarm(_tmpId,_tmpPrdAddress,_tmpEventId,_tmpGroupId,_tmpPrdName,_tmpIsSent,_tmpIsFlagged,_tmpIsFromApp,_tmpCategory,_tmpDoseValue,_tmpUnit,_tmpTimestamp,_tmpTimestampEnd,_tmpLatitude,_tmpLongitude,_tmpAltitude,_tmpBearing,_tmpSpeed,_tmpAccuracy,_tmpOperationalDuration_s,_tmpMin_DoseRate_uSv_h,_tmpMax_DoseRate_uSv_h,_tmpMean_DoseRate_uSv_h,_tmpIntegrated_Dose_uSv,_tmpFlags,_tmpTimeZoneIndex,_tmpCountRate,_tmpBkgDoseValue_uSv_h,_tmpBkgCountRate,_tmpAvgDoseRate,_tmpMaxDoseRate,_tmpAvgCountRate,_tmpMaxCountRate,_tmpPrdModel);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cleanup follows getAll: the cursor is closed and then the query is returned to the pool,
      // on every path out of the try block.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Narrows getAllForPrd to rows whose eventId also matches; both conditions must hold.
   */
  @Override
  public List<AppAlarm> getForPrdAndEvent(final String prdAddress, final int eventId) {
    // AND means a row must match both values. For address A and event 3, a row with address A and
    // event 4 is excluded.
    final String _sql = "SELECT * FROM AppAlarm WHERE prdAddress = ? AND eventId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The same null rule as in getAllForPrd applies: a null address matches no row, whatever
    // eventId is.
    if (prdAddress == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, prdAddress);
    }
    // Indices follow the placeholder order in the SQL text, so eventId goes in position 2.
    _argIndex = 2;
    // The int eventId is bound as a long, matching how the insert adapter stored it.
    _statement.bindLong(_argIndex, eventId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPrdAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "prdAddress");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfPrdName = CursorUtil.getColumnIndexOrThrow(_cursor, "prdName");
      final int _cursorIndexOfIsSent = CursorUtil.getColumnIndexOrThrow(_cursor, "isSent");
      final int _cursorIndexOfIsFlagged = CursorUtil.getColumnIndexOrThrow(_cursor, "isFlagged");
      final int _cursorIndexOfIsFromApp = CursorUtil.getColumnIndexOrThrow(_cursor, "isFromApp");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfDoseValue = CursorUtil.getColumnIndexOrThrow(_cursor, "doseValue");
      final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfTimestampEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampEnd");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
      final int _cursorIndexOfBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "bearing");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfOperationalDurationS = CursorUtil.getColumnIndexOrThrow(_cursor, "operationalDuration_s");
      final int _cursorIndexOfMinDoseRateUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "min_DoseRate_uSv_h");
      final int _cursorIndexOfMaxDoseRateUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "max_DoseRate_uSv_h");
      final int _cursorIndexOfMeanDoseRateUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "mean_DoseRate_uSv_h");
      final int _cursorIndexOfIntegratedDoseUSv = CursorUtil.getColumnIndexOrThrow(_cursor, "integrated_Dose_uSv");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfTimeZoneIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZoneIndex");
      final int _cursorIndexOfCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "countRate");
      final int _cursorIndexOfBkgDoseValueUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "bkgDoseValue_uSv_h");
      final int _cursorIndexOfBkgCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "bkgCountRate");
      final int _cursorIndexOfAvgDoseRate = CursorUtil.getColumnIndexOrThrow(_cursor, "avgDoseRate");
      final int _cursorIndexOfMaxDoseRate = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDoseRate");
      final int _cursorIndexOfAvgCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "avgCountRate");
      final int _cursorIndexOfMaxCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "maxCountRate");
      final int _cursorIndexOfPrdModel = CursorUtil.getColumnIndexOrThrow(_cursor, "prdModel");
      final List<AppAlarm> _result = new ArrayList<AppAlarm>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AppAlarm _item;
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpPrdAddress;
        if (_cursor.isNull(_cursorIndexOfPrdAddress)) {
          _tmpPrdAddress = null;
        } else {
          _tmpPrdAddress = _cursor.getString(_cursorIndexOfPrdAddress);
        }
        // In every returned row, eventId equals the eventId argument, because the WHERE clause
        // selected on it.
        final int _tmpEventId;
        _tmpEventId = _cursor.getInt(_cursorIndexOfEventId);
        final String _tmpGroupId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        }
        final String _tmpPrdName;
        if (_cursor.isNull(_cursorIndexOfPrdName)) {
          _tmpPrdName = null;
        } else {
          _tmpPrdName = _cursor.getString(_cursorIndexOfPrdName);
        }
        // isSent, isFlagged and isFromApp are each read as an int and compared with 0, so the
        // three flags are decoded independently of one another.
        final boolean _tmpIsSent;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSent);
        _tmpIsSent = _tmp != 0;
        final boolean _tmpIsFlagged;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFlagged);
        _tmpIsFlagged = _tmp_1 != 0;
        final boolean _tmpIsFromApp;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsFromApp);
        _tmpIsFromApp = _tmp_2 != 0;
        final String _tmpCategory;
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _tmpCategory = null;
        } else {
          _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        }
        final double _tmpDoseValue;
        _tmpDoseValue = _cursor.getDouble(_cursorIndexOfDoseValue);
        final String _tmpUnit;
        if (_cursor.isNull(_cursorIndexOfUnit)) {
          _tmpUnit = null;
        } else {
          _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        }
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final long _tmpTimestampEnd;
        _tmpTimestampEnd = _cursor.getLong(_cursorIndexOfTimestampEnd);
        // latitude and longitude come back through getDouble rather than getFloat, because the
        // entity declares them as doubles, unlike altitude.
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
        final double _tmpOperationalDuration_s;
        _tmpOperationalDuration_s = _cursor.getDouble(_cursorIndexOfOperationalDurationS);
        final double _tmpMin_DoseRate_uSv_h;
        _tmpMin_DoseRate_uSv_h = _cursor.getDouble(_cursorIndexOfMinDoseRateUSvH);
        final double _tmpMax_DoseRate_uSv_h;
        _tmpMax_DoseRate_uSv_h = _cursor.getDouble(_cursorIndexOfMaxDoseRateUSvH);
        final double _tmpMean_DoseRate_uSv_h;
        _tmpMean_DoseRate_uSv_h = _cursor.getDouble(_cursorIndexOfMeanDoseRateUSvH);
        final double _tmpIntegrated_Dose_uSv;
        _tmpIntegrated_Dose_uSv = _cursor.getDouble(_cursorIndexOfIntegratedDoseUSv);
        // flags and timeZoneIndex are read with getInt into primitive ints, mirroring the ints the
        // binders widened to longs.
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final int _tmpTimeZoneIndex;
        _tmpTimeZoneIndex = _cursor.getInt(_cursorIndexOfTimeZoneIndex);
        final double _tmpCountRate;
        _tmpCountRate = _cursor.getDouble(_cursorIndexOfCountRate);
        final double _tmpBkgDoseValue_uSv_h;
        _tmpBkgDoseValue_uSv_h = _cursor.getDouble(_cursorIndexOfBkgDoseValueUSvH);
        final double _tmpBkgCountRate;
        _tmpBkgCountRate = _cursor.getDouble(_cursorIndexOfBkgCountRate);
        final double _tmpAvgDoseRate;
        _tmpAvgDoseRate = _cursor.getDouble(_cursorIndexOfAvgDoseRate);
        final double _tmpMaxDoseRate;
        _tmpMaxDoseRate = _cursor.getDouble(_cursorIndexOfMaxDoseRate);
        final double _tmpAvgCountRate;
        _tmpAvgCountRate = _cursor.getDouble(_cursorIndexOfAvgCountRate);
        final double _tmpMaxCountRate;
        _tmpMaxCountRate = _cursor.getDouble(_cursorIndexOfMaxCountRate);
        final String _tmpPrdModel;
        if (_cursor.isNull(_cursorIndexOfPrdModel)) {
          _tmpPrdModel = null;
        } else {
          _tmpPrdModel = _cursor.getString(_cursorIndexOfPrdModel);
        }
        // Built from the locals above in the constructor's parameter order. The argument list is
        // identical in all nine query methods, so a change to AppAlarm's constructor must be made
        // in every copy.
        _item = new AppAlarm(_tmpId,_tmpPrdAddress,_tmpEventId,_tmpGroupId,_tmpPrdName,_tmpIsSent,_tmpIsFlagged,_tmpIsFromApp,_tmpCategory,_tmpDoseValue,_tmpUnit,_tmpTimestamp,_tmpTimestampEnd,_tmpLatitude,_tmpLongitude,_tmpAltitude,_tmpBearing,_tmpSpeed,_tmpAccuracy,_tmpOperationalDuration_s,_tmpMin_DoseRate_uSv_h,_tmpMax_DoseRate_uSv_h,_tmpMean_DoseRate_uSv_h,_tmpIntegrated_Dose_uSv,_tmpFlags,_tmpTimeZoneIndex,_tmpCountRate,_tmpBkgDoseValue_uSv_h,_tmpBkgCountRate,_tmpAvgDoseRate,_tmpMaxDoseRate,_tmpAvgCountRate,_tmpMaxCountRate,_tmpPrdModel);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor and pooled query are released on every exit, including an exception thrown while
      // mapping a row.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Adds an exact timestamp match to the address and event filter. A row with timestamp 1001 is
   * not returned for a timestamp argument of 1000.
   */
  @Override
  public List<AppAlarm> getForPrdAndEvent(final String prdAddress, final int eventId,
      final long timestamp) {
    final String _sql = "SELECT * FROM AppAlarm WHERE prdAddress = ? AND eventId = ? AND timestamp = ?";
    // Pooled query object sized for three arguments, bound below in the order address, eventId,
    // timestamp.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (prdAddress == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, prdAddress);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, eventId);
    _argIndex = 3;
    // timestamp goes in position 3 as a long. Unlike deleteAllThatAreOlderThan, this comparison is
    // equality, not a range.
    _statement.bindLong(_argIndex, timestamp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPrdAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "prdAddress");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfPrdName = CursorUtil.getColumnIndexOrThrow(_cursor, "prdName");
      final int _cursorIndexOfIsSent = CursorUtil.getColumnIndexOrThrow(_cursor, "isSent");
      final int _cursorIndexOfIsFlagged = CursorUtil.getColumnIndexOrThrow(_cursor, "isFlagged");
      final int _cursorIndexOfIsFromApp = CursorUtil.getColumnIndexOrThrow(_cursor, "isFromApp");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfDoseValue = CursorUtil.getColumnIndexOrThrow(_cursor, "doseValue");
      final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfTimestampEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampEnd");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
      final int _cursorIndexOfBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "bearing");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfOperationalDurationS = CursorUtil.getColumnIndexOrThrow(_cursor, "operationalDuration_s");
      final int _cursorIndexOfMinDoseRateUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "min_DoseRate_uSv_h");
      final int _cursorIndexOfMaxDoseRateUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "max_DoseRate_uSv_h");
      final int _cursorIndexOfMeanDoseRateUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "mean_DoseRate_uSv_h");
      final int _cursorIndexOfIntegratedDoseUSv = CursorUtil.getColumnIndexOrThrow(_cursor, "integrated_Dose_uSv");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfTimeZoneIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZoneIndex");
      final int _cursorIndexOfCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "countRate");
      final int _cursorIndexOfBkgDoseValueUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "bkgDoseValue_uSv_h");
      final int _cursorIndexOfBkgCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "bkgCountRate");
      final int _cursorIndexOfAvgDoseRate = CursorUtil.getColumnIndexOrThrow(_cursor, "avgDoseRate");
      final int _cursorIndexOfMaxDoseRate = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDoseRate");
      final int _cursorIndexOfAvgCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "avgCountRate");
      final int _cursorIndexOfMaxCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "maxCountRate");
      final int _cursorIndexOfPrdModel = CursorUtil.getColumnIndexOrThrow(_cursor, "prdModel");
      final List<AppAlarm> _result = new ArrayList<AppAlarm>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AppAlarm _item;
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpPrdAddress;
        if (_cursor.isNull(_cursorIndexOfPrdAddress)) {
          _tmpPrdAddress = null;
        } else {
          _tmpPrdAddress = _cursor.getString(_cursorIndexOfPrdAddress);
        }
        final int _tmpEventId;
        _tmpEventId = _cursor.getInt(_cursorIndexOfEventId);
        final String _tmpGroupId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        }
        final String _tmpPrdName;
        if (_cursor.isNull(_cursorIndexOfPrdName)) {
          _tmpPrdName = null;
        } else {
          _tmpPrdName = _cursor.getString(_cursorIndexOfPrdName);
        }
        final boolean _tmpIsSent;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSent);
        _tmpIsSent = _tmp != 0;
        final boolean _tmpIsFlagged;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFlagged);
        _tmpIsFlagged = _tmp_1 != 0;
        final boolean _tmpIsFromApp;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsFromApp);
        _tmpIsFromApp = _tmp_2 != 0;
        final String _tmpCategory;
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _tmpCategory = null;
        } else {
          _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        }
        final double _tmpDoseValue;
        _tmpDoseValue = _cursor.getDouble(_cursorIndexOfDoseValue);
        final String _tmpUnit;
        if (_cursor.isNull(_cursorIndexOfUnit)) {
          _tmpUnit = null;
        } else {
          _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        }
        // Every returned row carries the requested timestamp, but timestampEnd is read from each
        // row as stored and can differ between rows.
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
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
        final double _tmpOperationalDuration_s;
        _tmpOperationalDuration_s = _cursor.getDouble(_cursorIndexOfOperationalDurationS);
        final double _tmpMin_DoseRate_uSv_h;
        _tmpMin_DoseRate_uSv_h = _cursor.getDouble(_cursorIndexOfMinDoseRateUSvH);
        final double _tmpMax_DoseRate_uSv_h;
        _tmpMax_DoseRate_uSv_h = _cursor.getDouble(_cursorIndexOfMaxDoseRateUSvH);
        final double _tmpMean_DoseRate_uSv_h;
        _tmpMean_DoseRate_uSv_h = _cursor.getDouble(_cursorIndexOfMeanDoseRateUSvH);
        final double _tmpIntegrated_Dose_uSv;
        _tmpIntegrated_Dose_uSv = _cursor.getDouble(_cursorIndexOfIntegratedDoseUSv);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final int _tmpTimeZoneIndex;
        _tmpTimeZoneIndex = _cursor.getInt(_cursorIndexOfTimeZoneIndex);
        final double _tmpCountRate;
        _tmpCountRate = _cursor.getDouble(_cursorIndexOfCountRate);
        final double _tmpBkgDoseValue_uSv_h;
        _tmpBkgDoseValue_uSv_h = _cursor.getDouble(_cursorIndexOfBkgDoseValueUSvH);
        final double _tmpBkgCountRate;
        _tmpBkgCountRate = _cursor.getDouble(_cursorIndexOfBkgCountRate);
        final double _tmpAvgDoseRate;
        _tmpAvgDoseRate = _cursor.getDouble(_cursorIndexOfAvgDoseRate);
        final double _tmpMaxDoseRate;
        _tmpMaxDoseRate = _cursor.getDouble(_cursorIndexOfMaxDoseRate);
        final double _tmpAvgCountRate;
        _tmpAvgCountRate = _cursor.getDouble(_cursorIndexOfAvgCountRate);
        final double _tmpMaxCountRate;
        _tmpMaxCountRate = _cursor.getDouble(_cursorIndexOfMaxCountRate);
        final String _tmpPrdModel;
        if (_cursor.isNull(_cursorIndexOfPrdModel)) {
          _tmpPrdModel = null;
        } else {
          _tmpPrdModel = _cursor.getString(_cursorIndexOfPrdModel);
        }
        // One entity is built per row. The SQL has no LIMIT, so the list is not restricted to one
        // element even though three values must match.
        _item = new AppAlarm(_tmpId,_tmpPrdAddress,_tmpEventId,_tmpGroupId,_tmpPrdName,_tmpIsSent,_tmpIsFlagged,_tmpIsFromApp,_tmpCategory,_tmpDoseValue,_tmpUnit,_tmpTimestamp,_tmpTimestampEnd,_tmpLatitude,_tmpLongitude,_tmpAltitude,_tmpBearing,_tmpSpeed,_tmpAccuracy,_tmpOperationalDuration_s,_tmpMin_DoseRate_uSv_h,_tmpMax_DoseRate_uSv_h,_tmpMean_DoseRate_uSv_h,_tmpIntegrated_Dose_uSv,_tmpFlags,_tmpTimeZoneIndex,_tmpCountRate,_tmpBkgDoseValue_uSv_h,_tmpBkgCountRate,_tmpAvgDoseRate,_tmpMaxDoseRate,_tmpAvgCountRate,_tmpMaxCountRate,_tmpPrdModel);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns rows matching the address, event and category text. Rows with the same address and
   * event but a different category are left out.
   */
  @Override
  public List<AppAlarm> getForPrdAndEvent(final String prdAddress, final int eventId,
      final String category) {
    final String _sql = "SELECT * FROM AppAlarm WHERE prdAddress = ? AND eventId = ? AND category = ?";
    // Three arguments, bound in placeholder order: address, eventId, category.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (prdAddress == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, prdAddress);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, eventId);
    _argIndex = 3;
    // A null category follows the same SQL rule as a null address: category = NULL matches
    // nothing, so rows stored with no category cannot be fetched through this overload.
    if (category == null) {
      _statement.bindNull(_argIndex);
    } else {
      // A non-null category is bound as text and compared with =, so the stored string must equal
      // the argument.
      _statement.bindString(_argIndex, category);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPrdAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "prdAddress");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfPrdName = CursorUtil.getColumnIndexOrThrow(_cursor, "prdName");
      final int _cursorIndexOfIsSent = CursorUtil.getColumnIndexOrThrow(_cursor, "isSent");
      final int _cursorIndexOfIsFlagged = CursorUtil.getColumnIndexOrThrow(_cursor, "isFlagged");
      final int _cursorIndexOfIsFromApp = CursorUtil.getColumnIndexOrThrow(_cursor, "isFromApp");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfDoseValue = CursorUtil.getColumnIndexOrThrow(_cursor, "doseValue");
      final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfTimestampEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampEnd");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
      final int _cursorIndexOfBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "bearing");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfOperationalDurationS = CursorUtil.getColumnIndexOrThrow(_cursor, "operationalDuration_s");
      final int _cursorIndexOfMinDoseRateUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "min_DoseRate_uSv_h");
      final int _cursorIndexOfMaxDoseRateUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "max_DoseRate_uSv_h");
      final int _cursorIndexOfMeanDoseRateUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "mean_DoseRate_uSv_h");
      final int _cursorIndexOfIntegratedDoseUSv = CursorUtil.getColumnIndexOrThrow(_cursor, "integrated_Dose_uSv");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfTimeZoneIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZoneIndex");
      final int _cursorIndexOfCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "countRate");
      final int _cursorIndexOfBkgDoseValueUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "bkgDoseValue_uSv_h");
      final int _cursorIndexOfBkgCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "bkgCountRate");
      final int _cursorIndexOfAvgDoseRate = CursorUtil.getColumnIndexOrThrow(_cursor, "avgDoseRate");
      final int _cursorIndexOfMaxDoseRate = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDoseRate");
      final int _cursorIndexOfAvgCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "avgCountRate");
      final int _cursorIndexOfMaxCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "maxCountRate");
      final int _cursorIndexOfPrdModel = CursorUtil.getColumnIndexOrThrow(_cursor, "prdModel");
      final List<AppAlarm> _result = new ArrayList<AppAlarm>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AppAlarm _item;
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpPrdAddress;
        if (_cursor.isNull(_cursorIndexOfPrdAddress)) {
          _tmpPrdAddress = null;
        } else {
          _tmpPrdAddress = _cursor.getString(_cursorIndexOfPrdAddress);
        }
        final int _tmpEventId;
        _tmpEventId = _cursor.getInt(_cursorIndexOfEventId);
        final String _tmpGroupId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        }
        final String _tmpPrdName;
        if (_cursor.isNull(_cursorIndexOfPrdName)) {
          _tmpPrdName = null;
        } else {
          _tmpPrdName = _cursor.getString(_cursorIndexOfPrdName);
        }
        final boolean _tmpIsSent;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSent);
        _tmpIsSent = _tmp != 0;
        final boolean _tmpIsFlagged;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFlagged);
        _tmpIsFlagged = _tmp_1 != 0;
        final boolean _tmpIsFromApp;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsFromApp);
        _tmpIsFromApp = _tmp_2 != 0;
        // category still goes through its null branch; for rows found here, it holds the text that
        // was searched for.
        final String _tmpCategory;
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _tmpCategory = null;
        } else {
          _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        }
        final double _tmpDoseValue;
        _tmpDoseValue = _cursor.getDouble(_cursorIndexOfDoseValue);
        final String _tmpUnit;
        if (_cursor.isNull(_cursorIndexOfUnit)) {
          _tmpUnit = null;
        } else {
          _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        }
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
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
        final double _tmpOperationalDuration_s;
        _tmpOperationalDuration_s = _cursor.getDouble(_cursorIndexOfOperationalDurationS);
        final double _tmpMin_DoseRate_uSv_h;
        _tmpMin_DoseRate_uSv_h = _cursor.getDouble(_cursorIndexOfMinDoseRateUSvH);
        final double _tmpMax_DoseRate_uSv_h;
        _tmpMax_DoseRate_uSv_h = _cursor.getDouble(_cursorIndexOfMaxDoseRateUSvH);
        final double _tmpMean_DoseRate_uSv_h;
        _tmpMean_DoseRate_uSv_h = _cursor.getDouble(_cursorIndexOfMeanDoseRateUSvH);
        final double _tmpIntegrated_Dose_uSv;
        _tmpIntegrated_Dose_uSv = _cursor.getDouble(_cursorIndexOfIntegratedDoseUSv);
        // flags is read as a plain int. This class does not interpret its bits; it only stores and
        // returns the number.
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final int _tmpTimeZoneIndex;
        _tmpTimeZoneIndex = _cursor.getInt(_cursorIndexOfTimeZoneIndex);
        final double _tmpCountRate;
        _tmpCountRate = _cursor.getDouble(_cursorIndexOfCountRate);
        final double _tmpBkgDoseValue_uSv_h;
        _tmpBkgDoseValue_uSv_h = _cursor.getDouble(_cursorIndexOfBkgDoseValueUSvH);
        final double _tmpBkgCountRate;
        _tmpBkgCountRate = _cursor.getDouble(_cursorIndexOfBkgCountRate);
        final double _tmpAvgDoseRate;
        _tmpAvgDoseRate = _cursor.getDouble(_cursorIndexOfAvgDoseRate);
        final double _tmpMaxDoseRate;
        _tmpMaxDoseRate = _cursor.getDouble(_cursorIndexOfMaxDoseRate);
        final double _tmpAvgCountRate;
        _tmpAvgCountRate = _cursor.getDouble(_cursorIndexOfAvgCountRate);
        final double _tmpMaxCountRate;
        _tmpMaxCountRate = _cursor.getDouble(_cursorIndexOfMaxCountRate);
        final String _tmpPrdModel;
        if (_cursor.isNull(_cursorIndexOfPrdModel)) {
          _tmpPrdModel = null;
        } else {
          _tmpPrdModel = _cursor.getString(_cursorIndexOfPrdModel);
        }
        // Same constructor call as in the other queries; only the WHERE clause and the bound
        // arguments differ between the overloads.
        _item = new AppAlarm(_tmpId,_tmpPrdAddress,_tmpEventId,_tmpGroupId,_tmpPrdName,_tmpIsSent,_tmpIsFlagged,_tmpIsFromApp,_tmpCategory,_tmpDoseValue,_tmpUnit,_tmpTimestamp,_tmpTimestampEnd,_tmpLatitude,_tmpLongitude,_tmpAltitude,_tmpBearing,_tmpSpeed,_tmpAccuracy,_tmpOperationalDuration_s,_tmpMin_DoseRate_uSv_h,_tmpMax_DoseRate_uSv_h,_tmpMean_DoseRate_uSv_h,_tmpIntegrated_Dose_uSv,_tmpFlags,_tmpTimeZoneIndex,_tmpCountRate,_tmpBkgDoseValue_uSv_h,_tmpBkgCountRate,_tmpAvgDoseRate,_tmpMaxDoseRate,_tmpAvgCountRate,_tmpMaxCountRate,_tmpPrdModel);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Combines the category and timestamp overloads: a row must match the address, the eventId, the
   * category and the exact timestamp.
   */
  @Override
  public List<AppAlarm> getForPrdAndEvent(final String prdAddress, final int eventId,
      final String category, final long timestamp) {
    final String _sql = "SELECT * FROM AppAlarm WHERE prdAddress = ? AND eventId = ? AND category = ? AND timestamp = ?";
    // Pooled query object for four arguments; the count passed here must equal the number of
    // placeholders in the SQL text.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (prdAddress == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, prdAddress);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, eventId);
    _argIndex = 3;
    // Position 3 is category. A null here makes the whole query return an empty list, as a null
    // address at position 1 does.
    if (category == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, category);
    }
    _argIndex = 4;
    // timestamp is the last placeholder, at position 4. Moving it within the SQL text would
    // require changing this index as well.
    _statement.bindLong(_argIndex, timestamp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPrdAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "prdAddress");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfPrdName = CursorUtil.getColumnIndexOrThrow(_cursor, "prdName");
      final int _cursorIndexOfIsSent = CursorUtil.getColumnIndexOrThrow(_cursor, "isSent");
      final int _cursorIndexOfIsFlagged = CursorUtil.getColumnIndexOrThrow(_cursor, "isFlagged");
      final int _cursorIndexOfIsFromApp = CursorUtil.getColumnIndexOrThrow(_cursor, "isFromApp");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfDoseValue = CursorUtil.getColumnIndexOrThrow(_cursor, "doseValue");
      final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfTimestampEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampEnd");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
      final int _cursorIndexOfBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "bearing");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfOperationalDurationS = CursorUtil.getColumnIndexOrThrow(_cursor, "operationalDuration_s");
      final int _cursorIndexOfMinDoseRateUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "min_DoseRate_uSv_h");
      final int _cursorIndexOfMaxDoseRateUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "max_DoseRate_uSv_h");
      final int _cursorIndexOfMeanDoseRateUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "mean_DoseRate_uSv_h");
      final int _cursorIndexOfIntegratedDoseUSv = CursorUtil.getColumnIndexOrThrow(_cursor, "integrated_Dose_uSv");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfTimeZoneIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZoneIndex");
      final int _cursorIndexOfCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "countRate");
      final int _cursorIndexOfBkgDoseValueUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "bkgDoseValue_uSv_h");
      final int _cursorIndexOfBkgCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "bkgCountRate");
      final int _cursorIndexOfAvgDoseRate = CursorUtil.getColumnIndexOrThrow(_cursor, "avgDoseRate");
      final int _cursorIndexOfMaxDoseRate = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDoseRate");
      final int _cursorIndexOfAvgCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "avgCountRate");
      final int _cursorIndexOfMaxCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "maxCountRate");
      final int _cursorIndexOfPrdModel = CursorUtil.getColumnIndexOrThrow(_cursor, "prdModel");
      final List<AppAlarm> _result = new ArrayList<AppAlarm>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AppAlarm _item;
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpPrdAddress;
        if (_cursor.isNull(_cursorIndexOfPrdAddress)) {
          _tmpPrdAddress = null;
        } else {
          _tmpPrdAddress = _cursor.getString(_cursorIndexOfPrdAddress);
        }
        final int _tmpEventId;
        _tmpEventId = _cursor.getInt(_cursorIndexOfEventId);
        final String _tmpGroupId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        }
        final String _tmpPrdName;
        if (_cursor.isNull(_cursorIndexOfPrdName)) {
          _tmpPrdName = null;
        } else {
          _tmpPrdName = _cursor.getString(_cursorIndexOfPrdName);
        }
        final boolean _tmpIsSent;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSent);
        _tmpIsSent = _tmp != 0;
        final boolean _tmpIsFlagged;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFlagged);
        _tmpIsFlagged = _tmp_1 != 0;
        final boolean _tmpIsFromApp;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsFromApp);
        _tmpIsFromApp = _tmp_2 != 0;
        final String _tmpCategory;
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _tmpCategory = null;
        } else {
          _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        }
        final double _tmpDoseValue;
        _tmpDoseValue = _cursor.getDouble(_cursorIndexOfDoseValue);
        final String _tmpUnit;
        if (_cursor.isNull(_cursorIndexOfUnit)) {
          _tmpUnit = null;
        } else {
          _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        }
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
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
        // operationalDuration_s and the dose-rate values are read as doubles. No summing or unit
        // conversion happens here; the stored numbers pass straight to the entity.
        final double _tmpOperationalDuration_s;
        _tmpOperationalDuration_s = _cursor.getDouble(_cursorIndexOfOperationalDurationS);
        final double _tmpMin_DoseRate_uSv_h;
        _tmpMin_DoseRate_uSv_h = _cursor.getDouble(_cursorIndexOfMinDoseRateUSvH);
        final double _tmpMax_DoseRate_uSv_h;
        _tmpMax_DoseRate_uSv_h = _cursor.getDouble(_cursorIndexOfMaxDoseRateUSvH);
        final double _tmpMean_DoseRate_uSv_h;
        _tmpMean_DoseRate_uSv_h = _cursor.getDouble(_cursorIndexOfMeanDoseRateUSvH);
        final double _tmpIntegrated_Dose_uSv;
        _tmpIntegrated_Dose_uSv = _cursor.getDouble(_cursorIndexOfIntegratedDoseUSv);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final int _tmpTimeZoneIndex;
        _tmpTimeZoneIndex = _cursor.getInt(_cursorIndexOfTimeZoneIndex);
        final double _tmpCountRate;
        _tmpCountRate = _cursor.getDouble(_cursorIndexOfCountRate);
        final double _tmpBkgDoseValue_uSv_h;
        _tmpBkgDoseValue_uSv_h = _cursor.getDouble(_cursorIndexOfBkgDoseValueUSvH);
        final double _tmpBkgCountRate;
        _tmpBkgCountRate = _cursor.getDouble(_cursorIndexOfBkgCountRate);
        final double _tmpAvgDoseRate;
        _tmpAvgDoseRate = _cursor.getDouble(_cursorIndexOfAvgDoseRate);
        final double _tmpMaxDoseRate;
        _tmpMaxDoseRate = _cursor.getDouble(_cursorIndexOfMaxDoseRate);
        final double _tmpAvgCountRate;
        _tmpAvgCountRate = _cursor.getDouble(_cursorIndexOfAvgCountRate);
        final double _tmpMaxCountRate;
        _tmpMaxCountRate = _cursor.getDouble(_cursorIndexOfMaxCountRate);
        final String _tmpPrdModel;
        if (_cursor.isNull(_cursorIndexOfPrdModel)) {
          _tmpPrdModel = null;
        } else {
          _tmpPrdModel = _cursor.getString(_cursorIndexOfPrdModel);
        }
        // The result list holds every row that matches all four filters, each built with the
        // shared constructor call.
        _item = new AppAlarm(_tmpId,_tmpPrdAddress,_tmpEventId,_tmpGroupId,_tmpPrdName,_tmpIsSent,_tmpIsFlagged,_tmpIsFromApp,_tmpCategory,_tmpDoseValue,_tmpUnit,_tmpTimestamp,_tmpTimestampEnd,_tmpLatitude,_tmpLongitude,_tmpAltitude,_tmpBearing,_tmpSpeed,_tmpAccuracy,_tmpOperationalDuration_s,_tmpMin_DoseRate_uSv_h,_tmpMax_DoseRate_uSv_h,_tmpMean_DoseRate_uSv_h,_tmpIntegrated_Dose_uSv,_tmpFlags,_tmpTimeZoneIndex,_tmpCountRate,_tmpBkgDoseValue_uSv_h,_tmpBkgCountRate,_tmpAvgDoseRate,_tmpMaxDoseRate,_tmpAvgCountRate,_tmpMaxCountRate,_tmpPrdModel);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up rows by id and returns them as a list rather than a single entity. A missing id gives
   * an empty list instead of null.
   */
  @Override
  public List<AppAlarm> getWithId(final int id) {
    final String _sql = "SELECT * FROM AppAlarm WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int id is bound as a long. Because the argument is a primitive, this method cannot
    // search for a NULL id.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPrdAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "prdAddress");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfPrdName = CursorUtil.getColumnIndexOrThrow(_cursor, "prdName");
      final int _cursorIndexOfIsSent = CursorUtil.getColumnIndexOrThrow(_cursor, "isSent");
      final int _cursorIndexOfIsFlagged = CursorUtil.getColumnIndexOrThrow(_cursor, "isFlagged");
      final int _cursorIndexOfIsFromApp = CursorUtil.getColumnIndexOrThrow(_cursor, "isFromApp");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfDoseValue = CursorUtil.getColumnIndexOrThrow(_cursor, "doseValue");
      final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfTimestampEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampEnd");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
      final int _cursorIndexOfBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "bearing");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfOperationalDurationS = CursorUtil.getColumnIndexOrThrow(_cursor, "operationalDuration_s");
      final int _cursorIndexOfMinDoseRateUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "min_DoseRate_uSv_h");
      final int _cursorIndexOfMaxDoseRateUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "max_DoseRate_uSv_h");
      final int _cursorIndexOfMeanDoseRateUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "mean_DoseRate_uSv_h");
      final int _cursorIndexOfIntegratedDoseUSv = CursorUtil.getColumnIndexOrThrow(_cursor, "integrated_Dose_uSv");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfTimeZoneIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZoneIndex");
      final int _cursorIndexOfCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "countRate");
      final int _cursorIndexOfBkgDoseValueUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "bkgDoseValue_uSv_h");
      final int _cursorIndexOfBkgCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "bkgCountRate");
      final int _cursorIndexOfAvgDoseRate = CursorUtil.getColumnIndexOrThrow(_cursor, "avgDoseRate");
      final int _cursorIndexOfMaxDoseRate = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDoseRate");
      final int _cursorIndexOfAvgCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "avgCountRate");
      final int _cursorIndexOfMaxCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "maxCountRate");
      final int _cursorIndexOfPrdModel = CursorUtil.getColumnIndexOrThrow(_cursor, "prdModel");
      // Sized from this cursor's count, which is 0 when no row has the requested id.
      final List<AppAlarm> _result = new ArrayList<AppAlarm>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AppAlarm _item;
        // The id read back is boxed into an Integer for the entity, even though the search used a
        // primitive int.
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpPrdAddress;
        if (_cursor.isNull(_cursorIndexOfPrdAddress)) {
          _tmpPrdAddress = null;
        } else {
          _tmpPrdAddress = _cursor.getString(_cursorIndexOfPrdAddress);
        }
        final int _tmpEventId;
        _tmpEventId = _cursor.getInt(_cursorIndexOfEventId);
        final String _tmpGroupId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        }
        final String _tmpPrdName;
        if (_cursor.isNull(_cursorIndexOfPrdName)) {
          _tmpPrdName = null;
        } else {
          _tmpPrdName = _cursor.getString(_cursorIndexOfPrdName);
        }
        final boolean _tmpIsSent;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSent);
        _tmpIsSent = _tmp != 0;
        final boolean _tmpIsFlagged;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFlagged);
        _tmpIsFlagged = _tmp_1 != 0;
        final boolean _tmpIsFromApp;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsFromApp);
        _tmpIsFromApp = _tmp_2 != 0;
        final String _tmpCategory;
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _tmpCategory = null;
        } else {
          _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        }
        final double _tmpDoseValue;
        _tmpDoseValue = _cursor.getDouble(_cursorIndexOfDoseValue);
        final String _tmpUnit;
        if (_cursor.isNull(_cursorIndexOfUnit)) {
          _tmpUnit = null;
        } else {
          _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        }
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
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
        final double _tmpOperationalDuration_s;
        _tmpOperationalDuration_s = _cursor.getDouble(_cursorIndexOfOperationalDurationS);
        final double _tmpMin_DoseRate_uSv_h;
        _tmpMin_DoseRate_uSv_h = _cursor.getDouble(_cursorIndexOfMinDoseRateUSvH);
        final double _tmpMax_DoseRate_uSv_h;
        _tmpMax_DoseRate_uSv_h = _cursor.getDouble(_cursorIndexOfMaxDoseRateUSvH);
        final double _tmpMean_DoseRate_uSv_h;
        _tmpMean_DoseRate_uSv_h = _cursor.getDouble(_cursorIndexOfMeanDoseRateUSvH);
        final double _tmpIntegrated_Dose_uSv;
        _tmpIntegrated_Dose_uSv = _cursor.getDouble(_cursorIndexOfIntegratedDoseUSv);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final int _tmpTimeZoneIndex;
        _tmpTimeZoneIndex = _cursor.getInt(_cursorIndexOfTimeZoneIndex);
        final double _tmpCountRate;
        _tmpCountRate = _cursor.getDouble(_cursorIndexOfCountRate);
        final double _tmpBkgDoseValue_uSv_h;
        _tmpBkgDoseValue_uSv_h = _cursor.getDouble(_cursorIndexOfBkgDoseValueUSvH);
        final double _tmpBkgCountRate;
        _tmpBkgCountRate = _cursor.getDouble(_cursorIndexOfBkgCountRate);
        final double _tmpAvgDoseRate;
        _tmpAvgDoseRate = _cursor.getDouble(_cursorIndexOfAvgDoseRate);
        final double _tmpMaxDoseRate;
        _tmpMaxDoseRate = _cursor.getDouble(_cursorIndexOfMaxDoseRate);
        final double _tmpAvgCountRate;
        _tmpAvgCountRate = _cursor.getDouble(_cursorIndexOfAvgCountRate);
        final double _tmpMaxCountRate;
        _tmpMaxCountRate = _cursor.getDouble(_cursorIndexOfMaxCountRate);
        final String _tmpPrdModel;
        if (_cursor.isNull(_cursorIndexOfPrdModel)) {
          _tmpPrdModel = null;
        } else {
          _tmpPrdModel = _cursor.getString(_cursorIndexOfPrdModel);
        }
        _item = new AppAlarm(_tmpId,_tmpPrdAddress,_tmpEventId,_tmpGroupId,_tmpPrdName,_tmpIsSent,_tmpIsFlagged,_tmpIsFromApp,_tmpCategory,_tmpDoseValue,_tmpUnit,_tmpTimestamp,_tmpTimestampEnd,_tmpLatitude,_tmpLongitude,_tmpAltitude,_tmpBearing,_tmpSpeed,_tmpAccuracy,_tmpOperationalDuration_s,_tmpMin_DoseRate_uSv_h,_tmpMax_DoseRate_uSv_h,_tmpMean_DoseRate_uSv_h,_tmpIntegrated_Dose_uSv,_tmpFlags,_tmpTimeZoneIndex,_tmpCountRate,_tmpBkgDoseValue_uSv_h,_tmpBkgCountRate,_tmpAvgDoseRate,_tmpMaxDoseRate,_tmpAvgCountRate,_tmpMaxCountRate,_tmpPrdModel);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row with the given eventId across all prdAddress values, whereas
   * getForPrdAndEvent also requires the address to match.
   */
  @Override
  public List<AppAlarm> getWithEventId(final int eventId) {
    final String _sql = "SELECT * FROM AppAlarm WHERE eventId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // eventId is the only filter, bound at position 1 as a long.
    _statement.bindLong(_argIndex, eventId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPrdAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "prdAddress");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfPrdName = CursorUtil.getColumnIndexOrThrow(_cursor, "prdName");
      final int _cursorIndexOfIsSent = CursorUtil.getColumnIndexOrThrow(_cursor, "isSent");
      final int _cursorIndexOfIsFlagged = CursorUtil.getColumnIndexOrThrow(_cursor, "isFlagged");
      final int _cursorIndexOfIsFromApp = CursorUtil.getColumnIndexOrThrow(_cursor, "isFromApp");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfDoseValue = CursorUtil.getColumnIndexOrThrow(_cursor, "doseValue");
      final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfTimestampEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampEnd");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
      final int _cursorIndexOfBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "bearing");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfOperationalDurationS = CursorUtil.getColumnIndexOrThrow(_cursor, "operationalDuration_s");
      final int _cursorIndexOfMinDoseRateUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "min_DoseRate_uSv_h");
      final int _cursorIndexOfMaxDoseRateUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "max_DoseRate_uSv_h");
      final int _cursorIndexOfMeanDoseRateUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "mean_DoseRate_uSv_h");
      final int _cursorIndexOfIntegratedDoseUSv = CursorUtil.getColumnIndexOrThrow(_cursor, "integrated_Dose_uSv");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfTimeZoneIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZoneIndex");
      final int _cursorIndexOfCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "countRate");
      final int _cursorIndexOfBkgDoseValueUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "bkgDoseValue_uSv_h");
      final int _cursorIndexOfBkgCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "bkgCountRate");
      final int _cursorIndexOfAvgDoseRate = CursorUtil.getColumnIndexOrThrow(_cursor, "avgDoseRate");
      final int _cursorIndexOfMaxDoseRate = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDoseRate");
      final int _cursorIndexOfAvgCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "avgCountRate");
      final int _cursorIndexOfMaxCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "maxCountRate");
      final int _cursorIndexOfPrdModel = CursorUtil.getColumnIndexOrThrow(_cursor, "prdModel");
      final List<AppAlarm> _result = new ArrayList<AppAlarm>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AppAlarm _item;
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        // prdAddress is read per row, so rows with the same eventId but different or NULL
        // addresses all appear in the result.
        final String _tmpPrdAddress;
        if (_cursor.isNull(_cursorIndexOfPrdAddress)) {
          _tmpPrdAddress = null;
        } else {
          _tmpPrdAddress = _cursor.getString(_cursorIndexOfPrdAddress);
        }
        final int _tmpEventId;
        _tmpEventId = _cursor.getInt(_cursorIndexOfEventId);
        final String _tmpGroupId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        }
        final String _tmpPrdName;
        if (_cursor.isNull(_cursorIndexOfPrdName)) {
          _tmpPrdName = null;
        } else {
          _tmpPrdName = _cursor.getString(_cursorIndexOfPrdName);
        }
        final boolean _tmpIsSent;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSent);
        _tmpIsSent = _tmp != 0;
        final boolean _tmpIsFlagged;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFlagged);
        _tmpIsFlagged = _tmp_1 != 0;
        final boolean _tmpIsFromApp;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsFromApp);
        _tmpIsFromApp = _tmp_2 != 0;
        final String _tmpCategory;
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _tmpCategory = null;
        } else {
          _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        }
        final double _tmpDoseValue;
        _tmpDoseValue = _cursor.getDouble(_cursorIndexOfDoseValue);
        final String _tmpUnit;
        if (_cursor.isNull(_cursorIndexOfUnit)) {
          _tmpUnit = null;
        } else {
          _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        }
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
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
        final double _tmpOperationalDuration_s;
        _tmpOperationalDuration_s = _cursor.getDouble(_cursorIndexOfOperationalDurationS);
        final double _tmpMin_DoseRate_uSv_h;
        _tmpMin_DoseRate_uSv_h = _cursor.getDouble(_cursorIndexOfMinDoseRateUSvH);
        final double _tmpMax_DoseRate_uSv_h;
        _tmpMax_DoseRate_uSv_h = _cursor.getDouble(_cursorIndexOfMaxDoseRateUSvH);
        final double _tmpMean_DoseRate_uSv_h;
        _tmpMean_DoseRate_uSv_h = _cursor.getDouble(_cursorIndexOfMeanDoseRateUSvH);
        final double _tmpIntegrated_Dose_uSv;
        _tmpIntegrated_Dose_uSv = _cursor.getDouble(_cursorIndexOfIntegratedDoseUSv);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final int _tmpTimeZoneIndex;
        _tmpTimeZoneIndex = _cursor.getInt(_cursorIndexOfTimeZoneIndex);
        final double _tmpCountRate;
        _tmpCountRate = _cursor.getDouble(_cursorIndexOfCountRate);
        final double _tmpBkgDoseValue_uSv_h;
        _tmpBkgDoseValue_uSv_h = _cursor.getDouble(_cursorIndexOfBkgDoseValueUSvH);
        final double _tmpBkgCountRate;
        _tmpBkgCountRate = _cursor.getDouble(_cursorIndexOfBkgCountRate);
        final double _tmpAvgDoseRate;
        _tmpAvgDoseRate = _cursor.getDouble(_cursorIndexOfAvgDoseRate);
        final double _tmpMaxDoseRate;
        _tmpMaxDoseRate = _cursor.getDouble(_cursorIndexOfMaxDoseRate);
        final double _tmpAvgCountRate;
        _tmpAvgCountRate = _cursor.getDouble(_cursorIndexOfAvgCountRate);
        final double _tmpMaxCountRate;
        _tmpMaxCountRate = _cursor.getDouble(_cursorIndexOfMaxCountRate);
        final String _tmpPrdModel;
        if (_cursor.isNull(_cursorIndexOfPrdModel)) {
          _tmpPrdModel = null;
        } else {
          _tmpPrdModel = _cursor.getString(_cursorIndexOfPrdModel);
        }
        // Rows from different addresses are mapped identically and added in cursor order, with no
        // grouping by address.
        _item = new AppAlarm(_tmpId,_tmpPrdAddress,_tmpEventId,_tmpGroupId,_tmpPrdName,_tmpIsSent,_tmpIsFlagged,_tmpIsFromApp,_tmpCategory,_tmpDoseValue,_tmpUnit,_tmpTimestamp,_tmpTimestampEnd,_tmpLatitude,_tmpLongitude,_tmpAltitude,_tmpBearing,_tmpSpeed,_tmpAccuracy,_tmpOperationalDuration_s,_tmpMin_DoseRate_uSv_h,_tmpMax_DoseRate_uSv_h,_tmpMean_DoseRate_uSv_h,_tmpIntegrated_Dose_uSv,_tmpFlags,_tmpTimeZoneIndex,_tmpCountRate,_tmpBkgDoseValue_uSv_h,_tmpBkgCountRate,_tmpAvgDoseRate,_tmpMaxDoseRate,_tmpAvgCountRate,_tmpMaxCountRate,_tmpPrdModel);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns a list holding the single row with the largest id, or an empty list when the table has
   * no rows.
   */
  @Override
  public List<AppAlarm> getLastInserted() {
    // Sorts by id from highest down and keeps one row; with ids 3, 8 and 5 stored, the row with id
    // 8 is returned. The result is the largest id, which is the newest row only as long as new
    // rows receive larger ids.
    final String _sql = "SELECT * FROM AppAlarm ORDER BY id DESC LIMIT 1";
    // Zero arguments, since the SQL text has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPrdAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "prdAddress");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfPrdName = CursorUtil.getColumnIndexOrThrow(_cursor, "prdName");
      final int _cursorIndexOfIsSent = CursorUtil.getColumnIndexOrThrow(_cursor, "isSent");
      final int _cursorIndexOfIsFlagged = CursorUtil.getColumnIndexOrThrow(_cursor, "isFlagged");
      final int _cursorIndexOfIsFromApp = CursorUtil.getColumnIndexOrThrow(_cursor, "isFromApp");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfDoseValue = CursorUtil.getColumnIndexOrThrow(_cursor, "doseValue");
      final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfTimestampEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampEnd");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
      final int _cursorIndexOfBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "bearing");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfOperationalDurationS = CursorUtil.getColumnIndexOrThrow(_cursor, "operationalDuration_s");
      final int _cursorIndexOfMinDoseRateUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "min_DoseRate_uSv_h");
      final int _cursorIndexOfMaxDoseRateUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "max_DoseRate_uSv_h");
      final int _cursorIndexOfMeanDoseRateUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "mean_DoseRate_uSv_h");
      final int _cursorIndexOfIntegratedDoseUSv = CursorUtil.getColumnIndexOrThrow(_cursor, "integrated_Dose_uSv");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfTimeZoneIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZoneIndex");
      final int _cursorIndexOfCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "countRate");
      final int _cursorIndexOfBkgDoseValueUSvH = CursorUtil.getColumnIndexOrThrow(_cursor, "bkgDoseValue_uSv_h");
      final int _cursorIndexOfBkgCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "bkgCountRate");
      final int _cursorIndexOfAvgDoseRate = CursorUtil.getColumnIndexOrThrow(_cursor, "avgDoseRate");
      final int _cursorIndexOfMaxDoseRate = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDoseRate");
      final int _cursorIndexOfAvgCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "avgCountRate");
      final int _cursorIndexOfMaxCountRate = CursorUtil.getColumnIndexOrThrow(_cursor, "maxCountRate");
      final int _cursorIndexOfPrdModel = CursorUtil.getColumnIndexOrThrow(_cursor, "prdModel");
      // Capacity is 0 or 1 because of LIMIT 1.
      final List<AppAlarm> _result = new ArrayList<AppAlarm>(_cursor.getCount());
      // The loop runs at most once; the shared mapping code is reused unchanged even though only
      // one row can arrive.
      while (_cursor.moveToNext()) {
        final AppAlarm _item;
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpPrdAddress;
        if (_cursor.isNull(_cursorIndexOfPrdAddress)) {
          _tmpPrdAddress = null;
        } else {
          _tmpPrdAddress = _cursor.getString(_cursorIndexOfPrdAddress);
        }
        final int _tmpEventId;
        _tmpEventId = _cursor.getInt(_cursorIndexOfEventId);
        final String _tmpGroupId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        }
        final String _tmpPrdName;
        if (_cursor.isNull(_cursorIndexOfPrdName)) {
          _tmpPrdName = null;
        } else {
          _tmpPrdName = _cursor.getString(_cursorIndexOfPrdName);
        }
        final boolean _tmpIsSent;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSent);
        _tmpIsSent = _tmp != 0;
        final boolean _tmpIsFlagged;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFlagged);
        _tmpIsFlagged = _tmp_1 != 0;
        final boolean _tmpIsFromApp;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsFromApp);
        _tmpIsFromApp = _tmp_2 != 0;
        final String _tmpCategory;
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _tmpCategory = null;
        } else {
          _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        }
        final double _tmpDoseValue;
        _tmpDoseValue = _cursor.getDouble(_cursorIndexOfDoseValue);
        final String _tmpUnit;
        if (_cursor.isNull(_cursorIndexOfUnit)) {
          _tmpUnit = null;
        } else {
          _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        }
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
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
        final double _tmpOperationalDuration_s;
        _tmpOperationalDuration_s = _cursor.getDouble(_cursorIndexOfOperationalDurationS);
        final double _tmpMin_DoseRate_uSv_h;
        _tmpMin_DoseRate_uSv_h = _cursor.getDouble(_cursorIndexOfMinDoseRateUSvH);
        final double _tmpMax_DoseRate_uSv_h;
        _tmpMax_DoseRate_uSv_h = _cursor.getDouble(_cursorIndexOfMaxDoseRateUSvH);
        final double _tmpMean_DoseRate_uSv_h;
        _tmpMean_DoseRate_uSv_h = _cursor.getDouble(_cursorIndexOfMeanDoseRateUSvH);
        final double _tmpIntegrated_Dose_uSv;
        _tmpIntegrated_Dose_uSv = _cursor.getDouble(_cursorIndexOfIntegratedDoseUSv);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final int _tmpTimeZoneIndex;
        _tmpTimeZoneIndex = _cursor.getInt(_cursorIndexOfTimeZoneIndex);
        final double _tmpCountRate;
        _tmpCountRate = _cursor.getDouble(_cursorIndexOfCountRate);
        final double _tmpBkgDoseValue_uSv_h;
        _tmpBkgDoseValue_uSv_h = _cursor.getDouble(_cursorIndexOfBkgDoseValueUSvH);
        final double _tmpBkgCountRate;
        _tmpBkgCountRate = _cursor.getDouble(_cursorIndexOfBkgCountRate);
        final double _tmpAvgDoseRate;
        _tmpAvgDoseRate = _cursor.getDouble(_cursorIndexOfAvgDoseRate);
        final double _tmpMaxDoseRate;
        _tmpMaxDoseRate = _cursor.getDouble(_cursorIndexOfMaxDoseRate);
        final double _tmpAvgCountRate;
        _tmpAvgCountRate = _cursor.getDouble(_cursorIndexOfAvgCountRate);
        final double _tmpMaxCountRate;
        _tmpMaxCountRate = _cursor.getDouble(_cursorIndexOfMaxCountRate);
        final String _tmpPrdModel;
        if (_cursor.isNull(_cursorIndexOfPrdModel)) {
          _tmpPrdModel = null;
        } else {
          _tmpPrdModel = _cursor.getString(_cursorIndexOfPrdModel);
        }
        _item = new AppAlarm(_tmpId,_tmpPrdAddress,_tmpEventId,_tmpGroupId,_tmpPrdName,_tmpIsSent,_tmpIsFlagged,_tmpIsFromApp,_tmpCategory,_tmpDoseValue,_tmpUnit,_tmpTimestamp,_tmpTimestampEnd,_tmpLatitude,_tmpLongitude,_tmpAltitude,_tmpBearing,_tmpSpeed,_tmpAccuracy,_tmpOperationalDuration_s,_tmpMin_DoseRate_uSv_h,_tmpMax_DoseRate_uSv_h,_tmpMean_DoseRate_uSv_h,_tmpIntegrated_Dose_uSv,_tmpFlags,_tmpTimeZoneIndex,_tmpCountRate,_tmpBkgDoseValue_uSv_h,_tmpBkgCountRate,_tmpAvgDoseRate,_tmpMaxDoseRate,_tmpAvgCountRate,_tmpMaxCountRate,_tmpPrdModel);
        _result.add(_item);
      }
      // Element 0 exists only when the table is not empty, so callers that index into the list
      // must check its size first.
      return _result;
    } finally {
      _cursor.close();
      // The pooled query goes back to Room's pool here, as in every other read method, even when
      // the table was empty.
      _statement.release();
    }
  }
}
