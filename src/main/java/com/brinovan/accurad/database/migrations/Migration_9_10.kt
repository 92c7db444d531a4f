/*
 * Moves the schema from 9 to 10 by adding a floating-point countRate column to DoseRate, and
 * existing rows get 0.0.
 */
package com.brinovan.accurad.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

var MIGRATION_9_10: Migration = object : Migration(9, 10) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE DoseRate ADD COLUMN countRate REAL NOT NULL DEFAULT 0.0")
    }
}
