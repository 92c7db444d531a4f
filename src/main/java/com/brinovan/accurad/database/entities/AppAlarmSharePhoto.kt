/*
 * Room table of photo file paths attached to an AppAlarmShare row, with a share start time that
 * defaults to 0.
 */
package com.brinovan.accurad.database.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The cascade rules delete these photo rows when the parent share row is deleted, and re-key them
 * when its id changes.
 */
@Entity(
    foreignKeys = [ForeignKey(
        entity = AppAlarmShare::class,
        parentColumns = ["id"],
        childColumns = ["appAlarmShareId"],
        onDelete = ForeignKey.CASCADE,
        onUpdate = ForeignKey.CASCADE
    )],
    indices = [Index(value = ["id", "appAlarmShareId"])]
)
data class AppAlarmSharePhoto(
    @PrimaryKey(autoGenerate = true) val id: Int? = null,
    val appAlarmShareId: Int,
    val path: String,
    val appAlarmShareStartedOn: Long = 0
)
