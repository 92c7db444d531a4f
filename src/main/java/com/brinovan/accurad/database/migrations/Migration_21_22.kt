/*
 * Upgrades the schema from 21 to 22 by adding alarmStartedOn to AppAlarmPhoto and
 * appAlarmShareStartedOn to AppAlarmSharePhoto, both NOT NULL integers that read 0 on existing
 * rows.
 */
package com.brinovan.accurad.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

var MIGRATION_21_22: Migration = object : Migration(21, 22) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE AppAlarmPhoto ADD COLUMN alarmStartedOn INTEGER NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE AppAlarmSharePhoto ADD COLUMN appAlarmShareStartedOn INTEGER NOT NULL DEFAULT 0")
    }
}
