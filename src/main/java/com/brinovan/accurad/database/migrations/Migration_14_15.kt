/*
 * Upgrades the schema from 14 to 15 by adding shouldDraw and graphId to DoseRate. shouldDraw is an
 * integer that reads 0 on old rows, and graphId is a NOT NULL text column.
 */
package com.brinovan.accurad.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

var MIGRATION_14_15: Migration = object : Migration(14, 15) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE DoseRate ADD COLUMN shouldDraw INTEGER NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE DoseRate ADD COLUMN graphId TEXT NOT NULL DEFAULT ''")
    }
}
