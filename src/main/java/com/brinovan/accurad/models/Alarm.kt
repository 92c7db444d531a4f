package com.brinovan.accurad.models

import com.brinovan.accurad.raphael.models.AlarmCategory
import com.brinovan.accurad.raphael.models.Identifiable

/**
 * All fields have defaults, so Alarm() builds an empty record; groupId, isSent, timestamps and
 * position stay mutable.
 */
data class Alarm(
    override val id: String = "",
    val eventId: String = "",
    var groupId: String = "",
    val prdName: String = "",
    var isSent: Boolean = false,
    val isFlagged: Boolean = false,
    val category: AlarmCategory = AlarmCategory.LOW,
    val doseValue: Double = 0.0,
    val unit: String = "",
    var timestamp: Long = 0L,    // alarm start
    var timestampEnd: Long = 0L,  // alarm end
    var latitude: Double = 0.0,
    var longitude: Double = 0.0
) : Identifiable
