/*
 * Moves the schema from 8 to 9 by creating a table of named start–end ranges with an index value.
 */
package com.brinovan.accurad.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

var MIGRATION_8_9: Migration = object : Migration(8, 9) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // The backquotes around end and index matter because both are SQL keywords.
        database.execSQL("CREATE TABLE IF NOT EXISTS `SPIRViewSessionData` (`id` INTEGER NOT NULL, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL, `name` TEXT NOT NULL, `index` INTEGER NOT NULL, PRIMARY KEY(`id`))")
    }
}
