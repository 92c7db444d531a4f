/*
 * Upgrades the schema from 20 to 21 by adding a nullable prdModel text column to AppAlarm, so
 * existing rows hold NULL.
 */
package com.brinovan.accurad.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

var MIGRATION_20_21: Migration = object : Migration(20, 21) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE AppAlarm ADD COLUMN prdModel TEXT DEFAULT NULL")
    }
}
