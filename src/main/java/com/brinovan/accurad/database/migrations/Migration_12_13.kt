/*
 * Upgrades the schema from 12 to 13 by creating AppGradientMapLocation with an autoincrement id
 * and NOT NULL columns; IF NOT EXISTS leaves a table that is already there as it is.
 */
package com.brinovan.accurad.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

var MIGRATION_12_13: Migration = object : Migration(12, 13) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Room checks this table against its entity after migrating, so the column types and NOT
        // NULL flags here must stay in step with that entity.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `AppGradientMapLocation` (" +
                    "`id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "`colorResourceIndex` INTEGER NOT NULL, " +
                    "`addedOn` INTEGER NOT NULL, " +
                    "`drawingSessionId` TEXT NOT NULL, " +
                    "`prdSerialNumber` TEXT NOT NULL, " +
                    "`addedIndex` INTEGER NOT NULL, " +
                    "`latitude` REAL NOT NULL, " +
                    "`longitude` REAL NOT NULL)"
        )
    }
}
