package com.brinovan.accurad.database.migrations

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MigrationTest {
    private fun databaseAtVersion3(): SupportSQLiteDatabase {
        val callback = object : SupportSQLiteOpenHelper.Callback(3) {
            override fun onCreate(db: SupportSQLiteDatabase) {
                db.execSQL("CREATE TABLE AppAlarm (id INTEGER PRIMARY KEY, name TEXT)")
                db.execSQL("CREATE TABLE PrdEventLocation (id INTEGER PRIMARY KEY)")
            }

            override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
        val configuration = SupportSQLiteOpenHelper.Configuration.builder(RuntimeEnvironment.getApplication())
            .name(null).callback(callback).build()
        return FrameworkSQLiteOpenHelperFactory().create(configuration).writableDatabase
    }

    @Test
    fun migration3To4KeepsAlarmRowsAndDropsEventLocations() {
        val db = databaseAtVersion3()
        db.execSQL("INSERT INTO AppAlarm (id, name) VALUES (7, 'kept')")

        MIGRATION_3_4.migrate(db)

        db.query("SELECT name, max_DoseRate_uSv_h FROM AppAlarm WHERE id = 7").use {
            it.moveToFirst()
            assertEquals("kept", it.getString(0))
            assertEquals(0.0, it.getDouble(1), 0.0)
        }
        db.query("SELECT name FROM sqlite_master WHERE name = 'PrdEventLocation'").use {
            assertFalse(it.moveToFirst())
        }
    }
}
