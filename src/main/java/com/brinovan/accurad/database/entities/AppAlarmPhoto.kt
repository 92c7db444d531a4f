/*
 * Pairs an alarm id with a photo file path and an alarm start time.
 */
package com.brinovan.accurad.database.entities

import androidx.room.PrimaryKey

data class AppAlarmPhoto(
    @PrimaryKey(autoGenerate = true)  val id: Int? = null,
    val alarmId: Int,
    val path: String,
    val alarmStartedOn: Long = 0
)
