/*
 * Room table of contact strings, with one row per recipient of an AppAlarmShare.
 */
package com.brinovan.accurad.database.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A share with three recipients has three rows here, and the cascade deletes all of them when the
 * share is deleted.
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
data class AppAlarmShareRecipient(
    @PrimaryKey(autoGenerate = true)
    val id: Int? = null,
    val appAlarmShareId: Int,
    val contact: String
)
