/*
 * Upgrades the schema from 19 to 20 by adding a NOT NULL text column, sessionName, to
 * SPIRViewQueueItem, with a default for existing rows.
 */
package com.brinovan.accurad.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

var MIGRATION_19_20: Migration = object : Migration(19, 20) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE SPIRViewQueueItem ADD COLUMN sessionName TEXT NOT NULL DEFAULT ''")
    }
}
