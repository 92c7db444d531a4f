/*
 * Holds the first three schema steps. The steps from 1 to 2 and from 2 to 3 run no SQL and only
 * advance the version, while the step from 3 to 4 adds five REAL columns to AppAlarm and drops
 * PrdEventLocation.
 */
package com.brinovan.accurad.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_1_2: Migration = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
    }
}

val MIGRATION_2_3: Migration = object : Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
    }
}

val MIGRATION_3_4: Migration = object : Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE AppAlarm ADD COLUMN operationalDuration_s REAL NOT NULL DEFAULT 0.0")
        database.execSQL("ALTER TABLE AppAlarm ADD COLUMN min_DoseRate_uSv_h REAL NOT NULL DEFAULT 0.0")
        database.execSQL("ALTER TABLE AppAlarm ADD COLUMN max_DoseRate_uSv_h REAL NOT NULL DEFAULT 0.0")
        database.execSQL("ALTER TABLE AppAlarm ADD COLUMN mean_DoseRate_uSv_h REAL NOT NULL DEFAULT 0.0")
        database.execSQL("ALTER TABLE AppAlarm ADD COLUMN integrated_Dose_uSv REAL NOT NULL DEFAULT 0.0")
        // A plain DROP TABLE without IF EXISTS needs PrdEventLocation to be present, or the
        // statement throws; any rows in that table are discarded.
        database.execSQL("DROP TABLE PrdEventLocation")
    }
}
