/*
 * Upgrades the schema from 11 to 12 by adding eventIndex to SPIRViewSessionData; its DEFAULT 0
 * matches the entity's defaultValue, so Room's schema check passes.
 */
package com.brinovan.accurad.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

var MIGRATION_11_12: Migration = object : Migration(11, 12) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE SPIRViewSessionData ADD COLUMN eventIndex INTEGER NOT NULL DEFAULT 0")
    }
}
