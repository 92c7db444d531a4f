/*
 * Checks that a version-1 database file named "AccuradDb", written with plain SQLiteDatabase
 * before the app ever opens its database, is moved into the "AccuradDbE" file and upgraded to
 * version 23 with its rows intact. startApp runs before and after the test, so the database
 * singleton starts closed and null and the shared preference cache is empty. The test writes the
 * old file, opens the database through openDb, reads both tables on the DB thread, and then checks
 * the schema version, the kept and added columns, and which files remain.
 */
package com.brinovan.accurad.database.migrations

import android.database.sqlite.SQLiteDatabase
import com.brinovan.accurad.database.onDbThread
import com.brinovan.accurad.database.openDb
import com.brinovan.accurad.database.startApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MigrationTest {
    @Before fun setUp() = startApp()

    @After fun tearDown() = startApp()

    /** The plain "AccuradDb" file of version 1: the alarm table, event indices and event locations. */
    private fun writeVersion1Database() {
        // getDatabasePath is where the app's open helper looks, so the old file is found there;
        // the parent folder may not exist yet in a fresh sandbox, hence the mkdirs.
        val file = RuntimeEnvironment.getApplication().getDatabasePath("AccuradDb")
        file.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            execSQL("CREATE TABLE `AppAlarm` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `prdAddress` TEXT NOT NULL, `eventId` INTEGER NOT NULL, `groupId` TEXT NOT NULL, `prdName` TEXT NOT NULL, `isSent` INTEGER NOT NULL, `isFlagged` INTEGER NOT NULL, `isFromApp` INTEGER NOT NULL, `category` TEXT NOT NULL, `doseValue` REAL NOT NULL, `unit` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `timestampEnd` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL)")
            execSQL("CREATE TABLE `AppEventIndicesData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `prdAddress` TEXT NOT NULL, `prevLastEventIndex` INTEGER NOT NULL, `startEventHistoryIndex` INTEGER NOT NULL, `remainingEventHistoryIndex` INTEGER NOT NULL)")
            execSQL("CREATE TABLE `PrdEventLocation` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `latitude` REAL NOT NULL)")
            execSQL("INSERT INTO AppAlarm VALUES (7, 'AA:BB', 42, 'g', 'PRD1', 1, 0, 1, 'DANGER', 30.5, 'uSv/h', 1000, 3000, 1.5, 2.5)")
            execSQL("INSERT INTO AppEventIndicesData VALUES (1, 'AA:BB', 5, 6, 7)")
            // Setting version writes the file's user_version, which is what makes the opener treat
            // it as version 1 and run every migration up to 23.
            version = 1
            close()
        }
    }

    @Test
    fun version1DatabaseIsCopiedToTheKeyedFileAndMigratedTo23KeepingItsRows() {
        writeVersion1Database()

        val db = openDb()
        // onDbThread runs the block in the database scope's context and blocks until it returns;
        // single() fails if migration lost or duplicated the seeded row.
        val (alarm, indices) = db.onDbThread {
            appAlarmDao().getAll().single() to appEventIndicesDataDao().getForPrd("AA:BB").single()
        }

        assertEquals(23, db.openHelper.readableDatabase.version)
        assertEquals(7, alarm.id)
        assertEquals(42, alarm.eventId)
        assertEquals("DANGER", alarm.category)
        assertEquals(30.5, alarm.doseValue, 0.0)
        // Columns added by later migrations read back as their defaults: 0.0 for the maximum dose
        // rate and null for the model.
        assertEquals(0.0, alarm.max_DoseRate_uSv_h, 0.0)
        assertEquals(null, alarm.prdModel)
        assertEquals(listOf(5, 6, 7), listOf(indices.prevLastEventIndex, indices.startEventHistoryIndex, indices.remainingEventHistoryIndex))
        val databases = RuntimeEnvironment.getApplication().getDatabasePath("AccuradDb").parentFile!!
        // The plain file no longer exists and the keyed file does, so opening moved the data
        // rather than leaving both files behind.
        assertFalse(databases.resolve("AccuradDb").exists())
        assertEquals(true, databases.resolve("AccuradDbE").exists())
    }
}
