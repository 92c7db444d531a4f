package com.brinovan.accurad.database.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * eventIndex's default "0" matches the DEFAULT 0 that MIGRATION_11_12 adds.
 */
@Entity
data class SPIRViewSessionData(
    @PrimaryKey(autoGenerate = true) val id: Long,
    val start: Long,
    val end: Long,
    val name: String,
    @ColumnInfo(defaultValue = "0")
    var index: Int = 0,

    @ColumnInfo(defaultValue = "0")
    var eventIndex: Int = 0
)
