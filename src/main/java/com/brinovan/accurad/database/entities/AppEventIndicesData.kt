/*
 * Room table of event-index counters keyed by prdAddress, and its unique index allows one row per
 * address.
 */
package com.brinovan.accurad.database.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    indices = [Index(value = ["prdAddress"], unique = true)]
)
/**
 * This is not a data class, so two instances are equal only when they are the same object.
 */
class AppEventIndicesData(
    @PrimaryKey(autoGenerate = true)
    val id: Int? = null,
    val prdAddress: String,
    var prevLastEventIndex: Int = 0,
    var startEventHistoryIndex: Int = 0,
    var remainingEventHistoryIndex: Int = -1,
)
