/*
 * Keeps per-prdAddress records of three event indices in Room and lets callers insert, delete,
 * update and look them up by prdAddress. The constructor builds three adapters once: an INSERT OR
 * REPLACE adapter, a delete adapter keyed only on id, and an UPDATE OR ABORT adapter that rewrites
 * every column of the row whose id matches. Each write method runs its adapter inside its own
 * transaction. getForPrd returns a list because its query does not limit the match to one row.
 */
package com.brinovan.accurad.database.daos;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brinovan.accurad.database.entities.AppEventIndicesData;

import java.util.ArrayList;
import java.util.List;

public final class AppEventIndicesDataDao_Impl implements AppEventIndicesDataDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfAppEventIndicesData;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAppEventIndicesData;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfAppEventIndicesData;

  public AppEventIndicesDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppEventIndicesData = new EntityInsertionAdapter<AppEventIndicesData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `AppEventIndicesData`(`id`,`prdAddress`,`prevLastEventIndex`,`startEventHistoryIndex`,`remainingEventHistoryIndex`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppEventIndicesData value) {
        // A null id is bound as SQL NULL; unboxing it for bindLong would throw.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        // A null address is stored as SQL NULL, and getForPrd can never find such a row again.
        if (value.getPrdAddress() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPrdAddress());
        }
        // The three indices are plain ints, so they are always bound as numbers and never as NULL.
        stmt.bindLong(3, value.getPrevLastEventIndex());
        stmt.bindLong(4, value.getStartEventHistoryIndex());
        stmt.bindLong(5, value.getRemainingEventHistoryIndex());
      }
    };
    this.__deletionAdapterOfAppEventIndicesData = new EntityDeletionOrUpdateAdapter<AppEventIndicesData>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound, so the entity's other fields play no part in choosing the row. A
        // null id matches nothing, because id = NULL is never true in SQL.
        return "DELETE FROM `AppEventIndicesData` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppEventIndicesData value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfAppEventIndicesData = new EntityDeletionOrUpdateAdapter<AppEventIndicesData>(__db) {
      @Override
      public String createQuery() {
        // The id is bound twice, once as the new value and once in the WHERE clause, so the row
        // keeps its id. OR ABORT makes a constraint clash undo this statement and throw, which
        // then rolls back the transaction in update.
        return "UPDATE OR ABORT `AppEventIndicesData` SET `id` = ?,`prdAddress` = ?,`prevLastEventIndex` = ?,`startEventHistoryIndex` = ?,`remainingEventHistoryIndex` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppEventIndicesData value) {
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
        stmt.bindLong(3, value.getPrevLastEventIndex());
        stmt.bindLong(4, value.getStartEventHistoryIndex());
        stmt.bindLong(5, value.getRemainingEventHistoryIndex());
        // Same null handling as the first slot. A null id leaves the WHERE clause matching no row,
        // so the update changes nothing and raises no error.
        if (value.getId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getId());
        }
      }
    };
  }

  @Override
  public void insert(final AppEventIndicesData data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An insert whose id matches an existing row replaces that row completely rather than
      // merging fields.
      __insertionAdapterOfAppEventIndicesData.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final AppEventIndicesData data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, which is dropped here; deleting a row that is
      // not stored is not an error.
      __deletionAdapterOfAppEventIndicesData.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final AppEventIndicesData data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected-row count is discarded, so callers cannot tell from this method whether any
      // row matched.
      __updateAdapterOfAppEventIndicesData.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<AppEventIndicesData> getForPrd(final String prdAddress) {
    final String _sql = "SELECT * FROM AppEventIndicesData WHERE prdAddress = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null address binds SQL NULL. Because prdAddress = NULL is never true, the method then
    // returns an empty list rather than the rows that have no address.
    if (prdAddress == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, prdAddress);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPrdAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "prdAddress");
      final int _cursorIndexOfPrevLastEventIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "prevLastEventIndex");
      final int _cursorIndexOfStartEventHistoryIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "startEventHistoryIndex");
      final int _cursorIndexOfRemainingEventHistoryIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "remainingEventHistoryIndex");
      // Preallocated from the row count; no match yields an empty list, never null.
      final List<AppEventIndicesData> _result = new ArrayList<AppEventIndicesData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppEventIndicesData _item;
        final Integer _tmpId;
        // Checked with isNull because the entity's id is a nullable Integer, while getInt has no
        // way to return null.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpPrdAddress;
        _tmpPrdAddress = _cursor.getString(_cursorIndexOfPrdAddress);
        final int _tmpPrevLastEventIndex;
        _tmpPrevLastEventIndex = _cursor.getInt(_cursorIndexOfPrevLastEventIndex);
        final int _tmpStartEventHistoryIndex;
        _tmpStartEventHistoryIndex = _cursor.getInt(_cursorIndexOfStartEventHistoryIndex);
        final int _tmpRemainingEventHistoryIndex;
        _tmpRemainingEventHistoryIndex = _cursor.getInt(_cursorIndexOfRemainingEventHistoryIndex);
        _item = new AppEventIndicesData(_tmpId,_tmpPrdAddress,_tmpPrevLastEventIndex,_tmpStartEventHistoryIndex,_tmpRemainingEventHistoryIndex);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
