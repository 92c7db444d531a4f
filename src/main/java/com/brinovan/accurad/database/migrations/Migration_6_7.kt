/*
 * Upgrades the schema from version 6 to 7 by creating a share record for each alarm, plus three
 * child tables for its recipients, photos and notes.
 */
package com.brinovan.accurad.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

var MIGRATION_6_7: Migration = object : Migration(6, 7) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // SQLite has no boolean type, so a flag like isSent is kept as an INTEGER column.
        database.execSQL("CREATE TABLE IF NOT EXISTS `AppAlarmShare` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `alarmId` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `isSent` INTEGER NOT NULL)")
        // Child rows point back to their share through appAlarmShareId rather than alarmId.
        database.execSQL("CREATE TABLE IF NOT EXISTS `AppAlarmShareRecipient` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `appAlarmShareId` INTEGER NOT NULL, `contact` TEXT NOT NULL)")
        database.execSQL("CREATE TABLE IF NOT EXISTS `AppAlarmSharePhoto` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `appAlarmShareId` INTEGER NOT NULL, `path` TEXT NOT NULL)")
        database.execSQL("CREATE TABLE IF NOT EXISTS `AppAlarmShareNote` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `appAlarmShareId` INTEGER NOT NULL, `content` TEXT NOT NULL)")
    }
}
