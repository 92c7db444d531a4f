/*
 * Upgrades the schema from 16 to 17 by adding a drawingSessionId text column and an addedOn
 * integer column to DoseRate, both NOT NULL with defaults for existing rows.
 */
package com.brinovan.accurad.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

var MIGRATION_16_17: Migration = object : Migration(16, 17) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE DoseRate ADD COLUMN drawingSessionId TEXT NOT NULL DEFAULT ''")
        database.execSQL("ALTER TABLE DoseRate ADD COLUMN addedOn INTEGER NOT NULL DEFAULT 0")
    }
}
