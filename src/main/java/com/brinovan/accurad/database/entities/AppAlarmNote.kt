/*
 * Holds a text note tied to an alarm through alarmId.
 */
package com.brinovan.accurad.database.entities

/**
 * id defaults to null, so a note can be built without one.
 */
data class AppAlarmNote(
    val id: Int? = null,
    val alarmId: Int,
    val content: String
)
