/*
 * Upgrades the schema from 15 to 16 by adding altitude, bearing, speed and accuracy as REAL
 * columns to DoseRate; rows written before the upgrade read 0 in each.
 */
package com.brinovan.accurad.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

var MIGRATION_15_16: Migration = object : Migration(15, 16) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE DoseRate ADD COLUMN altitude REAL NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE DoseRate ADD COLUMN bearing REAL NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE DoseRate ADD COLUMN speed REAL NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE DoseRate ADD COLUMN accuracy REAL NOT NULL DEFAULT 0")
    }
}
