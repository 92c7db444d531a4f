/*
 * Groups an alarm with the numbers, photos and notes shared with it.
 */
package com.brinovan.accurad.shared

import com.brinovan.accurad.database.entities.AppAlarm

data class PendingShare(
    val alarm: AppAlarm,
    val numbers: List<String>,
    val photos: List<String>,
    val notes: String
)
