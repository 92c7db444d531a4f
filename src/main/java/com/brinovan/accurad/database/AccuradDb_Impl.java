/*
 * Builds and opens the app's Room-backed SQLite database at schema version 23. It creates twelve
 * data tables plus Room's own master table, checks after a migration that each table's columns
 * match what the entities expect, and registers all twelve tables with an invalidation tracker so
 * observers hear about writes. A database instance hands out one DAO object per DAO type, built on
 * first request and then reused. Room calls createOpenHelper and createInvalidationTracker while
 * it sets up the database. The opened SQLite handle is stored in onOpen, and DAOs and
 * clearAllTables then work through it.
 */
package com.brinovan.accurad.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.brinovan.accurad.database.daos.AppAlarmDao;
import com.brinovan.accurad.database.daos.AppAlarmDao_Impl;
import com.brinovan.accurad.database.daos.AppAlarmNoteDao;
import com.brinovan.accurad.database.daos.AppAlarmNoteDao_Impl;
import com.brinovan.accurad.database.daos.AppAlarmPhotoDao;
import com.brinovan.accurad.database.daos.AppAlarmPhotoDao_Impl;
import com.brinovan.accurad.database.daos.AppAlarmShareDao;
import com.brinovan.accurad.database.daos.AppAlarmShareDao_Impl;
import com.brinovan.accurad.database.daos.AppAlarmShareNoteDao;
import com.brinovan.accurad.database.daos.AppAlarmShareNoteDao_Impl;
import com.brinovan.accurad.database.daos.AppAlarmSharePhotoDao;
import com.brinovan.accurad.database.daos.AppAlarmSharePhotoDao_Impl;
import com.brinovan.accurad.database.daos.AppAlarmShareRecipientDao;
import com.brinovan.accurad.database.daos.AppAlarmShareRecipientDao_Impl;
import com.brinovan.accurad.database.daos.AppEventIndicesDataDao;
import com.brinovan.accurad.database.daos.AppEventIndicesDataDao_Impl;
import com.brinovan.accurad.database.daos.AppGradientMapLocationDao;
import com.brinovan.accurad.database.daos.AppGradientMapLocationDao_Impl;
import com.brinovan.accurad.database.daos.DoseRateDao;
import com.brinovan.accurad.database.daos.DoseRateDao_Impl;
import com.brinovan.accurad.database.daos.SPIRViewQueueItemDao;
import com.brinovan.accurad.database.daos.SPIRViewQueueItemDao_Impl;
import com.brinovan.accurad.database.daos.SPIRViewSessionDataDao;
import com.brinovan.accurad.database.daos.SPIRViewSessionDataDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete database class that Room instantiates for AccuradDb; table SQL, validation maps and the
 * tracker table list must all describe the same twelve tables, or opens and migrations fail.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AccuradDb_Impl extends AccuradDb {
  // Each volatile DAO field starts null and is filled once by its accessor under the instance
  // lock; volatile lets the unlocked fast-path read see a fully built object from another thread.
  private volatile AppAlarmDao _appAlarmDao;

  private volatile AppEventIndicesDataDao _appEventIndicesDataDao;

  private volatile DoseRateDao _doseRateDao;

  private volatile AppAlarmPhotoDao _appAlarmPhotoDao;

  private volatile AppAlarmNoteDao _appAlarmNoteDao;

  private volatile AppAlarmShareDao _appAlarmShareDao;

  private volatile AppAlarmShareRecipientDao _appAlarmShareRecipientDao;

  private volatile AppAlarmSharePhotoDao _appAlarmSharePhotoDao;

  private volatile AppAlarmShareNoteDao _appAlarmShareNoteDao;

  // The field name keeps its odd capitalisation; its accessor is spirViewSessionDataDao.
  private volatile SPIRViewSessionDataDao _sPIRViewSessionDataDao;

  private volatile AppGradientMapLocationDao _appGradientMapLocationDao;

  private volatile SPIRViewQueueItemDao _sPIRViewQueueItemDao;

  // RawExecutorDao_Impl is used below without an import, so it resolves from this same package; it
  // follows the same lazy pattern as the other DAOs.
  private volatile RawExecutorDao _rawExecutorDao;

  // Wires a RoomOpenHelper callback into the configured SQLite open helper factory; the helper it
  // returns is what later yields readable and writable database handles.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's 23 is the schema version. RoomOpenHelper compares it with the stored version
    // to choose between create, migrate or open. The two strings after the delegate are the
    // identity hash and legacy hash it checks against room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(23) {
      // Runs only for a brand new database file; every statement uses IF NOT EXISTS, so running it
      // again over existing tables leaves them and their rows untouched.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Thirty-four columns, all NOT NULL except prdModel. The validation map for AppAlarm must
        // list the same names, types and nullability, or validateMigration throws after an
        // upgrade.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AppAlarm` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `prdAddress` TEXT NOT NULL, `eventId` INTEGER NOT NULL, `groupId` TEXT NOT NULL, `prdName` TEXT NOT NULL, `isSent` INTEGER NOT NULL, `isFlagged` INTEGER NOT NULL, `isFromApp` INTEGER NOT NULL, `category` TEXT NOT NULL, `doseValue` REAL NOT NULL, `unit` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `timestampEnd` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `altitude` REAL NOT NULL, `bearing` REAL NOT NULL, `speed` REAL NOT NULL, `accuracy` REAL NOT NULL, `operationalDuration_s` REAL NOT NULL, `min_DoseRate_uSv_h` REAL NOT NULL, `max_DoseRate_uSv_h` REAL NOT NULL, `mean_DoseRate_uSv_h` REAL NOT NULL, `integrated_Dose_uSv` REAL NOT NULL, `flags` INTEGER NOT NULL, `timeZoneIndex` INTEGER NOT NULL, `countRate` REAL NOT NULL, `bkgDoseValue_uSv_h` REAL NOT NULL, `bkgCountRate` REAL NOT NULL, `avgDoseRate` REAL NOT NULL, `maxDoseRate` REAL NOT NULL, `avgCountRate` REAL NOT NULL, `maxCountRate` REAL NOT NULL, `prdModel` TEXT)");
        // Holds per-address event index bookkeeping as integers; it has no uniqueness constraint
        // on prdAddress, so repeated inserts for one address create separate rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AppEventIndicesData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `prdAddress` TEXT NOT NULL, `prevLastEventIndex` INTEGER NOT NULL, `startEventHistoryIndex` INTEGER NOT NULL, `remainingEventHistoryIndex` INTEGER NOT NULL)");
        // AUTOINCREMENT ids keep rising and are not reused after deletes, because SQLite records
        // the highest id in sqlite_sequence.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DoseRate` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `prdAddress` TEXT NOT NULL, `eventId` INTEGER NOT NULL, `groupId` TEXT NOT NULL, `doseValue_uSv_h` REAL NOT NULL, `countRate` REAL NOT NULL, `bkgDoseValue_uSv_h` REAL NOT NULL, `bkgCountRate` REAL NOT NULL, `timestampStart` INTEGER NOT NULL, `timestampEnd` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `altitude` REAL NOT NULL, `bearing` REAL NOT NULL, `speed` REAL NOT NULL, `accuracy` REAL NOT NULL, `shouldDraw` INTEGER NOT NULL, `graphId` TEXT NOT NULL, `drawingSessionId` TEXT NOT NULL, `addedOn` INTEGER NOT NULL)");
        // alarmId links a photo to an AppAlarm row by value only; no FOREIGN KEY is declared, so
        // deleting an alarm leaves its photo rows in place.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AppAlarmPhoto` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `alarmId` INTEGER NOT NULL, `path` TEXT NOT NULL, `alarmStartedOn` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AppAlarmNote` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `alarmId` INTEGER NOT NULL, `content` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AppAlarmShare` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `alarmId` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `isSent` INTEGER NOT NULL)");
        // Recipients point at AppAlarmShare through appAlarmShareId without a foreign key, so
        // cleaning up recipients is up to the DAO callers.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AppAlarmShareRecipient` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `appAlarmShareId` INTEGER NOT NULL, `contact` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AppAlarmSharePhoto` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `appAlarmShareId` INTEGER NOT NULL, `path` TEXT NOT NULL, `appAlarmShareStartedOn` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AppAlarmShareNote` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `appAlarmShareId` INTEGER NOT NULL, `content` TEXT NOT NULL)");
        // Unlike the other tables, id here has no AUTOINCREMENT and is declared NOT NULL with a
        // separate PRIMARY KEY clause. The validation map therefore marks this id as not-null,
        // while the other tables' id columns are nullable.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SPIRViewSessionData` (`id` INTEGER NOT NULL, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL, `name` TEXT NOT NULL, `index` INTEGER NOT NULL, `eventIndex` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // index is backquoted because it is an SQL keyword; any hand-written query on this table
        // or SPIRViewSessionData must quote it the same way.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SPIRViewQueueItem` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `index` INTEGER NOT NULL, `fileName` TEXT NOT NULL, `value` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `shouldSend` INTEGER NOT NULL, `sessionName` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AppGradientMapLocation` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `colorResourceIndex` INTEGER NOT NULL, `addedOn` INTEGER NOT NULL, `drawingSessionId` TEXT NOT NULL, `prdSerialNumber` TEXT NOT NULL, `addedIndex` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL)");
        // Room's bookkeeping table; it is not in dropAllTables, clearAllTables or the invalidation
        // tracker list, so it survives those operations.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id keeps exactly one row. The stored hash must equal the
        // identity hash passed to RoomOpenHelper below, or a later open is treated as a schema
        // mismatch.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '46882f42b03bd0dae79c9bb05ef13e78')");
      }

      // Room's helper calls this during a destructive migration fallback, then rebuilds the tables
      // with createAllTables; all user data in the twelve tables is lost, while room_master_table
      // is left for createAllTables to overwrite.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `AppAlarm`");
        _db.execSQL("DROP TABLE IF EXISTS `AppEventIndicesData`");
        _db.execSQL("DROP TABLE IF EXISTS `DoseRate`");
        _db.execSQL("DROP TABLE IF EXISTS `AppAlarmPhoto`");
        _db.execSQL("DROP TABLE IF EXISTS `AppAlarmNote`");
        _db.execSQL("DROP TABLE IF EXISTS `AppAlarmShare`");
        _db.execSQL("DROP TABLE IF EXISTS `AppAlarmShareRecipient`");
        _db.execSQL("DROP TABLE IF EXISTS `AppAlarmSharePhoto`");
        _db.execSQL("DROP TABLE IF EXISTS `AppAlarmShareNote`");
        _db.execSQL("DROP TABLE IF EXISTS `SPIRViewSessionData`");
        _db.execSQL("DROP TABLE IF EXISTS `SPIRViewQueueItem`");
        _db.execSQL("DROP TABLE IF EXISTS `AppGradientMapLocation`");
      }

      // Forwards first-time creation to each callback registered on the database builder, in
      // registration order; the size is read once before looping.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open after create or migrate has finished.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the handle first, because the tracker setup and any registered callbacks may
        // query through the database object.
        mDatabase = _db;
        // Installs Room's change-tracking machinery on this connection before callbacks run, so
        // writes made inside an onOpen callback are already tracked.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Removes any full-text-search sync triggers before migrations run, so migrations can alter
      // tables without old triggers firing.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing needs to happen after migrations here; validateMigration performs the checks.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Initial capacity matches the 34 columns listed below; each Column takes the name,
        // declared type, a not-null flag and the primary key position, where 0 means not part of
        // the key.
        final HashMap<String, TableInfo.Column> _columnsAppAlarm = new HashMap<String, TableInfo.Column>(34);
        // id is the only key column, at position 1, and is nullable because INTEGER PRIMARY KEY
        // AUTOINCREMENT carries no NOT NULL in the CREATE statement.
        _columnsAppAlarm.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsAppAlarm.put("prdAddress", new TableInfo.Column("prdAddress", "TEXT", true, 0));
        _columnsAppAlarm.put("eventId", new TableInfo.Column("eventId", "INTEGER", true, 0));
        _columnsAppAlarm.put("groupId", new TableInfo.Column("groupId", "TEXT", true, 0));
        _columnsAppAlarm.put("prdName", new TableInfo.Column("prdName", "TEXT", true, 0));
        _columnsAppAlarm.put("isSent", new TableInfo.Column("isSent", "INTEGER", true, 0));
        _columnsAppAlarm.put("isFlagged", new TableInfo.Column("isFlagged", "INTEGER", true, 0));
        _columnsAppAlarm.put("isFromApp", new TableInfo.Column("isFromApp", "INTEGER", true, 0));
        _columnsAppAlarm.put("category", new TableInfo.Column("category", "TEXT", true, 0));
        _columnsAppAlarm.put("doseValue", new TableInfo.Column("doseValue", "REAL", true, 0));
        _columnsAppAlarm.put("unit", new TableInfo.Column("unit", "TEXT", true, 0));
        _columnsAppAlarm.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsAppAlarm.put("timestampEnd", new TableInfo.Column("timestampEnd", "INTEGER", true, 0));
        _columnsAppAlarm.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0));
        _columnsAppAlarm.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0));
        _columnsAppAlarm.put("altitude", new TableInfo.Column("altitude", "REAL", true, 0));
        _columnsAppAlarm.put("bearing", new TableInfo.Column("bearing", "REAL", true, 0));
        _columnsAppAlarm.put("speed", new TableInfo.Column("speed", "REAL", true, 0));
        _columnsAppAlarm.put("accuracy", new TableInfo.Column("accuracy", "REAL", true, 0));
        _columnsAppAlarm.put("operationalDuration_s", new TableInfo.Column("operationalDuration_s", "REAL", true, 0));
        _columnsAppAlarm.put("min_DoseRate_uSv_h", new TableInfo.Column("min_DoseRate_uSv_h", "REAL", true, 0));
        _columnsAppAlarm.put("max_DoseRate_uSv_h", new TableInfo.Column("max_DoseRate_uSv_h", "REAL", true, 0));
        _columnsAppAlarm.put("mean_DoseRate_uSv_h", new TableInfo.Column("mean_DoseRate_uSv_h", "REAL", true, 0));
        _columnsAppAlarm.put("integrated_Dose_uSv", new TableInfo.Column("integrated_Dose_uSv", "REAL", true, 0));
        _columnsAppAlarm.put("flags", new TableInfo.Column("flags", "INTEGER", true, 0));
        _columnsAppAlarm.put("timeZoneIndex", new TableInfo.Column("timeZoneIndex", "INTEGER", true, 0));
        _columnsAppAlarm.put("countRate", new TableInfo.Column("countRate", "REAL", true, 0));
        _columnsAppAlarm.put("bkgDoseValue_uSv_h", new TableInfo.Column("bkgDoseValue_uSv_h", "REAL", true, 0));
        _columnsAppAlarm.put("bkgCountRate", new TableInfo.Column("bkgCountRate", "REAL", true, 0));
        _columnsAppAlarm.put("avgDoseRate", new TableInfo.Column("avgDoseRate", "REAL", true, 0));
        _columnsAppAlarm.put("maxDoseRate", new TableInfo.Column("maxDoseRate", "REAL", true, 0));
        _columnsAppAlarm.put("avgCountRate", new TableInfo.Column("avgCountRate", "REAL", true, 0));
        _columnsAppAlarm.put("maxCountRate", new TableInfo.Column("maxCountRate", "REAL", true, 0));
        // The only nullable non-key column in AppAlarm. If a migration added prdModel as TEXT NOT
        // NULL, TableInfo.read would report notNull true, equals would fail, and opening the
        // database would throw.
        _columnsAppAlarm.put("prdModel", new TableInfo.Column("prdModel", "TEXT", false, 0));
        // Empty sets mean no foreign keys or indices are expected; adding either to the CREATE
        // statement without listing it here also makes validation fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppAlarm = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppAlarm = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppAlarm = new TableInfo("AppAlarm", _columnsAppAlarm, _foreignKeysAppAlarm, _indicesAppAlarm);
        // Reads columns, foreign keys and indices of the live table from the migrated database.
        final TableInfo _existingAppAlarm = TableInfo.read(_db, "AppAlarm");
        // Equality covers table name, columns, foreign keys and indices. On mismatch both
        // descriptions go into the message so the differing column can be found by comparing
        // Expected with Found.
        if (!_infoAppAlarm.equals(_existingAppAlarm)) {
          throw new IllegalStateException("Migration didn't properly handle AppAlarm(com.brinovan.accurad.database.entities.AppAlarm).\n"
                  + " Expected:\n" + _infoAppAlarm + "\n"
                  + " Found:\n" + _existingAppAlarm);
        }
        // Same check for AppEventIndicesData: a nullable key id plus four required columns.
        final HashMap<String, TableInfo.Column> _columnsAppEventIndicesData = new HashMap<String, TableInfo.Column>(5);
        _columnsAppEventIndicesData.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsAppEventIndicesData.put("prdAddress", new TableInfo.Column("prdAddress", "TEXT", true, 0));
        _columnsAppEventIndicesData.put("prevLastEventIndex", new TableInfo.Column("prevLastEventIndex", "INTEGER", true, 0));
        _columnsAppEventIndicesData.put("startEventHistoryIndex", new TableInfo.Column("startEventHistoryIndex", "INTEGER", true, 0));
        _columnsAppEventIndicesData.put("remainingEventHistoryIndex", new TableInfo.Column("remainingEventHistoryIndex", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppEventIndicesData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppEventIndicesData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppEventIndicesData = new TableInfo("AppEventIndicesData", _columnsAppEventIndicesData, _foreignKeysAppEventIndicesData, _indicesAppEventIndicesData);
        final TableInfo _existingAppEventIndicesData = TableInfo.read(_db, "AppEventIndicesData");
        if (!_infoAppEventIndicesData.equals(_existingAppEventIndicesData)) {
          throw new IllegalStateException("Migration didn't properly handle AppEventIndicesData(com.brinovan.accurad.database.entities.AppEventIndicesData).\n"
                  + " Expected:\n" + _infoAppEventIndicesData + "\n"
                  + " Found:\n" + _existingAppEventIndicesData);
        }
        // DoseRate expects twenty columns; the capacity here matches that count.
        final HashMap<String, TableInfo.Column> _columnsDoseRate = new HashMap<String, TableInfo.Column>(20);
        _columnsDoseRate.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsDoseRate.put("prdAddress", new TableInfo.Column("prdAddress", "TEXT", true, 0));
        _columnsDoseRate.put("eventId", new TableInfo.Column("eventId", "INTEGER", true, 0));
        _columnsDoseRate.put("groupId", new TableInfo.Column("groupId", "TEXT", true, 0));
        _columnsDoseRate.put("doseValue_uSv_h", new TableInfo.Column("doseValue_uSv_h", "REAL", true, 0));
        _columnsDoseRate.put("countRate", new TableInfo.Column("countRate", "REAL", true, 0));
        _columnsDoseRate.put("bkgDoseValue_uSv_h", new TableInfo.Column("bkgDoseValue_uSv_h", "REAL", true, 0));
        _columnsDoseRate.put("bkgCountRate", new TableInfo.Column("bkgCountRate", "REAL", true, 0));
        _columnsDoseRate.put("timestampStart", new TableInfo.Column("timestampStart", "INTEGER", true, 0));
        _columnsDoseRate.put("timestampEnd", new TableInfo.Column("timestampEnd", "INTEGER", true, 0));
        _columnsDoseRate.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0));
        _columnsDoseRate.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0));
        _columnsDoseRate.put("altitude", new TableInfo.Column("altitude", "REAL", true, 0));
        _columnsDoseRate.put("bearing", new TableInfo.Column("bearing", "REAL", true, 0));
        _columnsDoseRate.put("speed", new TableInfo.Column("speed", "REAL", true, 0));
        _columnsDoseRate.put("accuracy", new TableInfo.Column("accuracy", "REAL", true, 0));
        _columnsDoseRate.put("shouldDraw", new TableInfo.Column("shouldDraw", "INTEGER", true, 0));
        _columnsDoseRate.put("graphId", new TableInfo.Column("graphId", "TEXT", true, 0));
        _columnsDoseRate.put("drawingSessionId", new TableInfo.Column("drawingSessionId", "TEXT", true, 0));
        _columnsDoseRate.put("addedOn", new TableInfo.Column("addedOn", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDoseRate = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDoseRate = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDoseRate = new TableInfo("DoseRate", _columnsDoseRate, _foreignKeysDoseRate, _indicesDoseRate);
        final TableInfo _existingDoseRate = TableInfo.read(_db, "DoseRate");
        if (!_infoDoseRate.equals(_existingDoseRate)) {
          throw new IllegalStateException("Migration didn't properly handle DoseRate(com.brinovan.accurad.database.entities.DoseRate).\n"
                  + " Expected:\n" + _infoDoseRate + "\n"
                  + " Found:\n" + _existingDoseRate);
        }
        // Photo rows: key id, alarmId, path and alarmStartedOn, all required apart from the key.
        final HashMap<String, TableInfo.Column> _columnsAppAlarmPhoto = new HashMap<String, TableInfo.Column>(4);
        _columnsAppAlarmPhoto.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsAppAlarmPhoto.put("alarmId", new TableInfo.Column("alarmId", "INTEGER", true, 0));
        _columnsAppAlarmPhoto.put("path", new TableInfo.Column("path", "TEXT", true, 0));
        _columnsAppAlarmPhoto.put("alarmStartedOn", new TableInfo.Column("alarmStartedOn", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppAlarmPhoto = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppAlarmPhoto = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppAlarmPhoto = new TableInfo("AppAlarmPhoto", _columnsAppAlarmPhoto, _foreignKeysAppAlarmPhoto, _indicesAppAlarmPhoto);
        final TableInfo _existingAppAlarmPhoto = TableInfo.read(_db, "AppAlarmPhoto");
        if (!_infoAppAlarmPhoto.equals(_existingAppAlarmPhoto)) {
          throw new IllegalStateException("Migration didn't properly handle AppAlarmPhoto(com.brinovan.accurad.database.entities.AppAlarmPhoto).\n"
                  + " Expected:\n" + _infoAppAlarmPhoto + "\n"
                  + " Found:\n" + _existingAppAlarmPhoto);
        }
        // Note rows expect three columns, with content stored as required TEXT.
        final HashMap<String, TableInfo.Column> _columnsAppAlarmNote = new HashMap<String, TableInfo.Column>(3);
        _columnsAppAlarmNote.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsAppAlarmNote.put("alarmId", new TableInfo.Column("alarmId", "INTEGER", true, 0));
        _columnsAppAlarmNote.put("content", new TableInfo.Column("content", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppAlarmNote = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppAlarmNote = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppAlarmNote = new TableInfo("AppAlarmNote", _columnsAppAlarmNote, _foreignKeysAppAlarmNote, _indicesAppAlarmNote);
        final TableInfo _existingAppAlarmNote = TableInfo.read(_db, "AppAlarmNote");
        if (!_infoAppAlarmNote.equals(_existingAppAlarmNote)) {
          throw new IllegalStateException("Migration didn't properly handle AppAlarmNote(com.brinovan.accurad.database.entities.AppAlarmNote).\n"
                  + " Expected:\n" + _infoAppAlarmNote + "\n"
                  + " Found:\n" + _existingAppAlarmNote);
        }
        // Share rows carry the alarm id, a timestamp and the isSent integer flag.
        final HashMap<String, TableInfo.Column> _columnsAppAlarmShare = new HashMap<String, TableInfo.Column>(4);
        _columnsAppAlarmShare.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsAppAlarmShare.put("alarmId", new TableInfo.Column("alarmId", "INTEGER", true, 0));
        _columnsAppAlarmShare.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsAppAlarmShare.put("isSent", new TableInfo.Column("isSent", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppAlarmShare = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppAlarmShare = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppAlarmShare = new TableInfo("AppAlarmShare", _columnsAppAlarmShare, _foreignKeysAppAlarmShare, _indicesAppAlarmShare);
        final TableInfo _existingAppAlarmShare = TableInfo.read(_db, "AppAlarmShare");
        if (!_infoAppAlarmShare.equals(_existingAppAlarmShare)) {
          throw new IllegalStateException("Migration didn't properly handle AppAlarmShare(com.brinovan.accurad.database.entities.AppAlarmShare).\n"
                  + " Expected:\n" + _infoAppAlarmShare + "\n"
                  + " Found:\n" + _existingAppAlarmShare);
        }
        // Recipient rows link to a share id and store a required contact string.
        final HashMap<String, TableInfo.Column> _columnsAppAlarmShareRecipient = new HashMap<String, TableInfo.Column>(3);
        _columnsAppAlarmShareRecipient.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsAppAlarmShareRecipient.put("appAlarmShareId", new TableInfo.Column("appAlarmShareId", "INTEGER", true, 0));
        _columnsAppAlarmShareRecipient.put("contact", new TableInfo.Column("contact", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppAlarmShareRecipient = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppAlarmShareRecipient = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppAlarmShareRecipient = new TableInfo("AppAlarmShareRecipient", _columnsAppAlarmShareRecipient, _foreignKeysAppAlarmShareRecipient, _indicesAppAlarmShareRecipient);
        final TableInfo _existingAppAlarmShareRecipient = TableInfo.read(_db, "AppAlarmShareRecipient");
        if (!_infoAppAlarmShareRecipient.equals(_existingAppAlarmShareRecipient)) {
          throw new IllegalStateException("Migration didn't properly handle AppAlarmShareRecipient(com.brinovan.accurad.database.entities.AppAlarmShareRecipient).\n"
                  + " Expected:\n" + _infoAppAlarmShareRecipient + "\n"
                  + " Found:\n" + _existingAppAlarmShareRecipient);
        }
        // Share photos mirror the alarm photo layout, keyed to a share instead of an alarm.
        final HashMap<String, TableInfo.Column> _columnsAppAlarmSharePhoto = new HashMap<String, TableInfo.Column>(4);
        _columnsAppAlarmSharePhoto.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsAppAlarmSharePhoto.put("appAlarmShareId", new TableInfo.Column("appAlarmShareId", "INTEGER", true, 0));
        _columnsAppAlarmSharePhoto.put("path", new TableInfo.Column("path", "TEXT", true, 0));
        _columnsAppAlarmSharePhoto.put("appAlarmShareStartedOn", new TableInfo.Column("appAlarmShareStartedOn", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppAlarmSharePhoto = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppAlarmSharePhoto = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppAlarmSharePhoto = new TableInfo("AppAlarmSharePhoto", _columnsAppAlarmSharePhoto, _foreignKeysAppAlarmSharePhoto, _indicesAppAlarmSharePhoto);
        final TableInfo _existingAppAlarmSharePhoto = TableInfo.read(_db, "AppAlarmSharePhoto");
        if (!_infoAppAlarmSharePhoto.equals(_existingAppAlarmSharePhoto)) {
          throw new IllegalStateException("Migration didn't properly handle AppAlarmSharePhoto(com.brinovan.accurad.database.entities.AppAlarmSharePhoto).\n"
                  + " Expected:\n" + _infoAppAlarmSharePhoto + "\n"
                  + " Found:\n" + _existingAppAlarmSharePhoto);
        }
        // Share notes mirror alarm notes, keyed to a share id.
        final HashMap<String, TableInfo.Column> _columnsAppAlarmShareNote = new HashMap<String, TableInfo.Column>(3);
        _columnsAppAlarmShareNote.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsAppAlarmShareNote.put("appAlarmShareId", new TableInfo.Column("appAlarmShareId", "INTEGER", true, 0));
        _columnsAppAlarmShareNote.put("content", new TableInfo.Column("content", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppAlarmShareNote = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppAlarmShareNote = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppAlarmShareNote = new TableInfo("AppAlarmShareNote", _columnsAppAlarmShareNote, _foreignKeysAppAlarmShareNote, _indicesAppAlarmShareNote);
        final TableInfo _existingAppAlarmShareNote = TableInfo.read(_db, "AppAlarmShareNote");
        if (!_infoAppAlarmShareNote.equals(_existingAppAlarmShareNote)) {
          throw new IllegalStateException("Migration didn't properly handle AppAlarmShareNote(com.brinovan.accurad.database.entities.AppAlarmShareNote).\n"
                  + " Expected:\n" + _infoAppAlarmShareNote + "\n"
                  + " Found:\n" + _existingAppAlarmShareNote);
        }
        // SPIRViewSessionData is checked the same way, but its id column carries NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsSPIRViewSessionData = new HashMap<String, TableInfo.Column>(6);
        // Not-null is true here because the CREATE statement declares `id` INTEGER NOT NULL;
        // flipping this to match the other tables would make every open of a migrated database
        // fail.
        _columnsSPIRViewSessionData.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSPIRViewSessionData.put("start", new TableInfo.Column("start", "INTEGER", true, 0));
        _columnsSPIRViewSessionData.put("end", new TableInfo.Column("end", "INTEGER", true, 0));
        _columnsSPIRViewSessionData.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        // The key is the bare column name index; the quoting is only needed in SQL text.
        _columnsSPIRViewSessionData.put("index", new TableInfo.Column("index", "INTEGER", true, 0));
        _columnsSPIRViewSessionData.put("eventIndex", new TableInfo.Column("eventIndex", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSPIRViewSessionData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSPIRViewSessionData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSPIRViewSessionData = new TableInfo("SPIRViewSessionData", _columnsSPIRViewSessionData, _foreignKeysSPIRViewSessionData, _indicesSPIRViewSessionData);
        final TableInfo _existingSPIRViewSessionData = TableInfo.read(_db, "SPIRViewSessionData");
        if (!_infoSPIRViewSessionData.equals(_existingSPIRViewSessionData)) {
          throw new IllegalStateException("Migration didn't properly handle SPIRViewSessionData(com.brinovan.accurad.database.entities.SPIRViewSessionData).\n"
                  + " Expected:\n" + _infoSPIRViewSessionData + "\n"
                  + " Found:\n" + _existingSPIRViewSessionData);
        }
        // Queue items expect seven columns, including the quoted index and the shouldSend integer
        // flag.
        final HashMap<String, TableInfo.Column> _columnsSPIRViewQueueItem = new HashMap<String, TableInfo.Column>(7);
        _columnsSPIRViewQueueItem.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsSPIRViewQueueItem.put("index", new TableInfo.Column("index", "INTEGER", true, 0));
        _columnsSPIRViewQueueItem.put("fileName", new TableInfo.Column("fileName", "TEXT", true, 0));
        _columnsSPIRViewQueueItem.put("value", new TableInfo.Column("value", "TEXT", true, 0));
        _columnsSPIRViewQueueItem.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsSPIRViewQueueItem.put("shouldSend", new TableInfo.Column("shouldSend", "INTEGER", true, 0));
        _columnsSPIRViewQueueItem.put("sessionName", new TableInfo.Column("sessionName", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSPIRViewQueueItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSPIRViewQueueItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSPIRViewQueueItem = new TableInfo("SPIRViewQueueItem", _columnsSPIRViewQueueItem, _foreignKeysSPIRViewQueueItem, _indicesSPIRViewQueueItem);
        final TableInfo _existingSPIRViewQueueItem = TableInfo.read(_db, "SPIRViewQueueItem");
        if (!_infoSPIRViewQueueItem.equals(_existingSPIRViewQueueItem)) {
          throw new IllegalStateException("Migration didn't properly handle SPIRViewQueueItem(com.brinovan.accurad.database.entities.SPIRViewQueueItem).\n"
                  + " Expected:\n" + _infoSPIRViewQueueItem + "\n"
                  + " Found:\n" + _existingSPIRViewQueueItem);
        }
        // Final check: eight columns for gradient map points, with latitude and longitude as REAL.
        final HashMap<String, TableInfo.Column> _columnsAppGradientMapLocation = new HashMap<String, TableInfo.Column>(8);
        _columnsAppGradientMapLocation.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsAppGradientMapLocation.put("colorResourceIndex", new TableInfo.Column("colorResourceIndex", "INTEGER", true, 0));
        _columnsAppGradientMapLocation.put("addedOn", new TableInfo.Column("addedOn", "INTEGER", true, 0));
        _columnsAppGradientMapLocation.put("drawingSessionId", new TableInfo.Column("drawingSessionId", "TEXT", true, 0));
        _columnsAppGradientMapLocation.put("prdSerialNumber", new TableInfo.Column("prdSerialNumber", "TEXT", true, 0));
        _columnsAppGradientMapLocation.put("addedIndex", new TableInfo.Column("addedIndex", "INTEGER", true, 0));
        _columnsAppGradientMapLocation.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0));
        _columnsAppGradientMapLocation.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppGradientMapLocation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppGradientMapLocation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppGradientMapLocation = new TableInfo("AppGradientMapLocation", _columnsAppGradientMapLocation, _foreignKeysAppGradientMapLocation, _indicesAppGradientMapLocation);
        final TableInfo _existingAppGradientMapLocation = TableInfo.read(_db, "AppGradientMapLocation");
        if (!_infoAppGradientMapLocation.equals(_existingAppGradientMapLocation)) {
          throw new IllegalStateException("Migration didn't properly handle AppGradientMapLocation(com.brinovan.accurad.database.entities.AppGradientMapLocation).\n"
                  + " Expected:\n" + _infoAppGradientMapLocation + "\n"
                  + " Found:\n" + _existingAppGradientMapLocation);
        }
      }
    }, "46882f42b03bd0dae79c9bb05ef13e78", "b05459464914d420091c9e8841474b91");
    // Passes the database file name and the callback above to the SQLite helper configuration; the
    // callback is what turns create, upgrade and open events into the delegate methods.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the Room builder configuration; the returned helper opens the file
    // lazily when a database handle is first requested.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Tells Room which tables to watch for writes so observable queries refresh.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty: there are no FTS shadow tables and no database views, so each watched
    // name is a plain table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The names must match the created tables exactly; a table left out here would not trigger
    // refreshes in queries observing it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "AppAlarm","AppEventIndicesData","DoseRate","AppAlarmPhoto","AppAlarmNote","AppAlarmShare","AppAlarmShareRecipient","AppAlarmSharePhoto","AppAlarmShareNote","SPIRViewSessionData","SPIRViewQueueItem","AppGradientMapLocation");
  }

  // Empties every data table in one transaction, then compacts the file. Rows go but the tables
  // stay, and AUTOINCREMENT counters in sqlite_sequence are not reset, so new rows continue after
  // the old highest ids.
  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, since the deletes and VACUUM block on disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Begins through the database object rather than the raw handle so Room's transaction
      // bookkeeping and invalidation tracking see the change.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `AppAlarm`");
      _db.execSQL("DELETE FROM `AppEventIndicesData`");
      _db.execSQL("DELETE FROM `DoseRate`");
      _db.execSQL("DELETE FROM `AppAlarmPhoto`");
      _db.execSQL("DELETE FROM `AppAlarmNote`");
      _db.execSQL("DELETE FROM `AppAlarmShare`");
      _db.execSQL("DELETE FROM `AppAlarmShareRecipient`");
      _db.execSQL("DELETE FROM `AppAlarmSharePhoto`");
      _db.execSQL("DELETE FROM `AppAlarmShareNote`");
      _db.execSQL("DELETE FROM `SPIRViewSessionData`");
      _db.execSQL("DELETE FROM `SPIRViewQueueItem`");
      _db.execSQL("DELETE FROM `AppGradientMapLocation`");
      // Without this call, endTransaction rolls back and none of the deletes take effect.
      super.setTransactionSuccessful();
    } finally {
      // Runs even when a delete throws, so the transaction is always closed before the cleanup
      // steps.
      super.endTransaction();
      // Forces a full WAL checkpoint so deleted pages are written back into the main file before
      // VACUUM; the cursor is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it is skipped when a caller had an outer transaction
      // open, in which case the nested end above leaves that transaction still active.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked lazy creation: the volatile read returns quickly once set, and the lock plus a
  // second null check stops two threads that both saw null from building two instances. For
  // example, threads A and B both find null, A enters the lock and creates the DAO, then B enters,
  // sees it set, and returns A's object.
  @Override
  public AppAlarmDao appAlarmDao() {
    if (_appAlarmDao != null) {
      return _appAlarmDao;
    } else {
      synchronized(this) {
        if(_appAlarmDao == null) {
          // Each DAO receives this database, so all DAOs share one open helper and one
          // invalidation tracker.
          _appAlarmDao = new AppAlarmDao_Impl(this);
        }
        return _appAlarmDao;
      }
    }
  }

  // Same lazy pattern; the lock is the database instance itself, shared with every other DAO
  // accessor, so first-time creations are serialised.
  @Override
  public AppEventIndicesDataDao appEventIndicesDataDao() {
    if (_appEventIndicesDataDao != null) {
      return _appEventIndicesDataDao;
    } else {
      synchronized(this) {
        if(_appEventIndicesDataDao == null) {
          _appEventIndicesDataDao = new AppEventIndicesDataDao_Impl(this);
        }
        return _appEventIndicesDataDao;
      }
    }
  }

  // Lazily creates and caches the DoseRate DAO on first use.
  @Override
  public DoseRateDao doseRateDao() {
    if (_doseRateDao != null) {
      return _doseRateDao;
    } else {
      synchronized(this) {
        if(_doseRateDao == null) {
          _doseRateDao = new DoseRateDao_Impl(this);
        }
        return _doseRateDao;
      }
    }
  }

  // Lazily creates and caches the alarm photo DAO.
  @Override
  public AppAlarmPhotoDao appAlarmPhotoDao() {
    if (_appAlarmPhotoDao != null) {
      return _appAlarmPhotoDao;
    } else {
      synchronized(this) {
        if(_appAlarmPhotoDao == null) {
          _appAlarmPhotoDao = new AppAlarmPhotoDao_Impl(this);
        }
        return _appAlarmPhotoDao;
      }
    }
  }

  // Lazily creates and caches the alarm note DAO.
  @Override
  public AppAlarmNoteDao appAlarmNoteDao() {
    if (_appAlarmNoteDao != null) {
      return _appAlarmNoteDao;
    } else {
      synchronized(this) {
        if(_appAlarmNoteDao == null) {
          _appAlarmNoteDao = new AppAlarmNoteDao_Impl(this);
        }
        return _appAlarmNoteDao;
      }
    }
  }

  // Lazily creates and caches the alarm share DAO.
  @Override
  public AppAlarmShareDao appAlarmShareDao() {
    if (_appAlarmShareDao != null) {
      return _appAlarmShareDao;
    } else {
      synchronized(this) {
        if(_appAlarmShareDao == null) {
          _appAlarmShareDao = new AppAlarmShareDao_Impl(this);
        }
        return _appAlarmShareDao;
      }
    }
  }

  // Lazily creates and caches the share recipient DAO.
  @Override
  public AppAlarmShareRecipientDao appAlarmShareRecipientDao() {
    if (_appAlarmShareRecipientDao != null) {
      return _appAlarmShareRecipientDao;
    } else {
      synchronized(this) {
        if(_appAlarmShareRecipientDao == null) {
          _appAlarmShareRecipientDao = new AppAlarmShareRecipientDao_Impl(this);
        }
        return _appAlarmShareRecipientDao;
      }
    }
  }

  // Lazily creates and caches the share photo DAO.
  @Override
  public AppAlarmSharePhotoDao appAlarmSharePhotoDao() {
    if (_appAlarmSharePhotoDao != null) {
      return _appAlarmSharePhotoDao;
    } else {
      synchronized(this) {
        if(_appAlarmSharePhotoDao == null) {
          _appAlarmSharePhotoDao = new AppAlarmSharePhotoDao_Impl(this);
        }
        return _appAlarmSharePhotoDao;
      }
    }
  }

  // Lazily creates and caches the share note DAO.
  @Override
  public AppAlarmShareNoteDao appAlarmShareNoteDao() {
    if (_appAlarmShareNoteDao != null) {
      return _appAlarmShareNoteDao;
    } else {
      synchronized(this) {
        if(_appAlarmShareNoteDao == null) {
          _appAlarmShareNoteDao = new AppAlarmShareNoteDao_Impl(this);
        }
        return _appAlarmShareNoteDao;
      }
    }
  }

  // Lazily creates and caches the DAO for SPIRViewSessionData, stored in the
  // _sPIRViewSessionDataDao field.
  @Override
  public SPIRViewSessionDataDao spirViewSessionDataDao() {
    if (_sPIRViewSessionDataDao != null) {
      return _sPIRViewSessionDataDao;
    } else {
      synchronized(this) {
        if(_sPIRViewSessionDataDao == null) {
          _sPIRViewSessionDataDao = new SPIRViewSessionDataDao_Impl(this);
        }
        return _sPIRViewSessionDataDao;
      }
    }
  }

  // Lazily creates and caches the gradient map location DAO.
  @Override
  public AppGradientMapLocationDao appGradientMapLocationDao() {
    if (_appGradientMapLocationDao != null) {
      return _appGradientMapLocationDao;
    } else {
      synchronized(this) {
        if(_appGradientMapLocationDao == null) {
          _appGradientMapLocationDao = new AppGradientMapLocationDao_Impl(this);
        }
        return _appGradientMapLocationDao;
      }
    }
  }

  // Lazily creates and caches the queue item DAO; note the accessor and field spell the prefix
  // differently.
  @Override
  public SPIRViewQueueItemDao spirViewQueueItemDao() {
    if (_sPIRViewQueueItemDao != null) {
      return _sPIRViewQueueItemDao;
    } else {
      synchronized(this) {
        if(_sPIRViewQueueItemDao == null) {
          _sPIRViewQueueItemDao = new SPIRViewQueueItemDao_Impl(this);
        }
        return _sPIRViewQueueItemDao;
      }
    }
  }

  // Lazily creates and caches the raw executor DAO; it has no table of its own in the schema
  // above.
  @Override
  public RawExecutorDao rawExecutorDao() {
    if (_rawExecutorDao != null) {
      return _rawExecutorDao;
    } else {
      synchronized(this) {
        if(_rawExecutorDao == null) {
          _rawExecutorDao = new RawExecutorDao_Impl(this);
        }
        return _rawExecutorDao;
      }
    }
  }
}
