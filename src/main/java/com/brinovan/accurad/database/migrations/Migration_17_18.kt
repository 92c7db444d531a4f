/*
 * Upgrades the schema from 17 to 18 by adding eleven REAL columns to AppAlarm, each NOT NULL with
 * a zero default so that existing rows stay valid.
 */
package com.brinovan.accurad.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

var MIGRATION_17_18: Migration = object : Migration(17, 18) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // These are the same four location columns that MIGRATION_15_16 added to DoseRate.
        database.execSQL("ALTER TABLE AppAlarm ADD COLUMN altitude REAL NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE AppAlarm ADD COLUMN bearing REAL NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE AppAlarm ADD COLUMN speed REAL NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE AppAlarm ADD COLUMN accuracy REAL NOT NULL DEFAULT 0")

        // SQLite's ALTER TABLE accepts only one ADD COLUMN per statement, which is why each column
        // gets its own execSQL call.
        database.execSQL("ALTER TABLE AppAlarm ADD COLUMN countRate REAL NOT NULL DEFAULT 0.0")
        database.execSQL("ALTER TABLE AppAlarm ADD COLUMN bkgDoseValue_uSv_h REAL NOT NULL DEFAULT 0.0")
        database.execSQL("ALTER TABLE AppAlarm ADD COLUMN bkgCountRate REAL NOT NULL DEFAULT 0.0")
        database.execSQL("ALTER TABLE AppAlarm ADD COLUMN avgDoseRate REAL NOT NULL DEFAULT 0.0")
        database.execSQL("ALTER TABLE AppAlarm ADD COLUMN maxDoseRate REAL NOT NULL DEFAULT 0.0")
        database.execSQL("ALTER TABLE AppAlarm ADD COLUMN avgCountRate REAL NOT NULL DEFAULT 0.0")
        database.execSQL("ALTER TABLE AppAlarm ADD COLUMN maxCountRate REAL NOT NULL DEFAULT 0.0")
    }
}
