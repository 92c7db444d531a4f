/*
 * Room table row for one alarm share, holding its alarm id, a timestamp and a sent flag that
 * starts false.
 */
package com.brinovan.accurad.database.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    indices = [Index(value = ["id", "alarmId"])]
)
data class AppAlarmShare(
    @PrimaryKey(autoGenerate = true)
    val id: Int? = null,
    val alarmId: Int,
    val timestamp: Long,
    val isSent: Boolean = false
)
