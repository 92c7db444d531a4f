/*
 * Upgrades the Room schema from version 5 to 6 by adding two tables that hold photo paths and text
 * notes, with each row tied to an alarm id.
 */
package com.brinovan.accurad.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

var MIGRATION_5_6: Migration = object : Migration(5, 6) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // IF NOT EXISTS lets this step run without failing when the table is already present.
        database.execSQL("CREATE TABLE IF NOT EXISTS `AppAlarmPhoto` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `alarmId` INTEGER NOT NULL, `path` TEXT NOT NULL)")
        database.execSQL("CREATE TABLE IF NOT EXISTS `AppAlarmNote` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `alarmId` INTEGER NOT NULL, `content` TEXT NOT NULL)")
    }
}
