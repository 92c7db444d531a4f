/*
 * Upgrades the schema from 4 to 5 by creating the DoseRate table, keyed by an autoincrement id,
 * with TEXT, INTEGER and REAL columns that are all declared NOT NULL.
 */
package com.brinovan.accurad.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_4_5: Migration = object : Migration(4, 5) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // The migrations 10_11, 14_15, 15_16 and 16_17 alter DoseRate, so they depend on this step
        // having created the table.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `DoseRate` (" +
                    "`id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "`prdAddress` TEXT NOT NULL, " +
                    "`eventId` INTEGER NOT NULL, " +
                    "`groupId` TEXT NOT NULL, " +
                    "`doseValue_uSv_h` REAL NOT NULL, " +
                    "`timestampStart` INTEGER NOT NULL, " +
                    "`timestampEnd` INTEGER NOT NULL, " +
                    "`latitude` REAL NOT NULL, " +
                    "`longitude` REAL NOT NULL" +
                    ")"
        )
    }
}
