/*
 * Upgrades the schema from 18 to 19 by adding a NOT NULL integer column, shouldSend, to
 * SPIRViewQueueItem; it is set to 0 on existing rows.
 */
package com.brinovan.accurad.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

var MIGRATION_18_19: Migration = object : Migration(18, 19) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE SPIRViewQueueItem ADD COLUMN shouldSend INTEGER NOT NULL DEFAULT 0")
    }
}
