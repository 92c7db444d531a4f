/*
 * Moves the schema from 7 to 8 by adding two integer columns to AppAlarm.
 */
package com.brinovan.accurad.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

var MIGRATION_7_8: Migration = object : Migration(7, 8) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Adding a NOT NULL column needs a default, so existing alarms get 0.
        database.execSQL("ALTER TABLE AppAlarm ADD COLUMN flags INTEGER NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE AppAlarm ADD COLUMN timeZoneIndex INTEGER NOT NULL DEFAULT 0")
    }
}
