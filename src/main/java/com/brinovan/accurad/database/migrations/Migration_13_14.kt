/*
 * Upgrades the schema from 13 to 14 by creating the SPIRViewQueueItem table; IF NOT EXISTS lets
 * the step pass when the table already exists.
 */
package com.brinovan.accurad.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

var MIGRATION_13_14: Migration = object : Migration(13, 14) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // The index column is backquoted because INDEX is an SQL keyword.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `SPIRViewQueueItem` (" +
                    "`id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "`index` INTEGER NOT NULL, " +
                    "`fileName` TEXT NOT NULL, " +
                    "`value` TEXT NOT NULL, " +
                    "`timestamp` INTEGER NOT NULL)"
        )
    }
}
