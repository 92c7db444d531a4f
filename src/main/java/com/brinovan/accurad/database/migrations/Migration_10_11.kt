/*
 * Upgrades the schema from 10 to 11 by adding bkgDoseValue_uSv_h and bkgCountRate as REAL columns
 * to DoseRate; existing rows read 0.0 in both.
 */
package com.brinovan.accurad.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

var MIGRATION_10_11: Migration = object : Migration(10, 11) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE DoseRate ADD COLUMN bkgDoseValue_uSv_h REAL NOT NULL DEFAULT 0.0")
        database.execSQL("ALTER TABLE DoseRate ADD COLUMN bkgCountRate REAL NOT NULL DEFAULT 0.0")
    }
}
