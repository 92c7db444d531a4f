/*
 * Tags a SystemState with alarm and unloaded-record flags and a start timestamp, defaulting to
 * false and zero.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class PrdStateRecord(
    val type: SystemState,
    var hasNewAlarm: Boolean = false,
    var hasUnloadedRecord: Boolean = false,
    var startTimestamp: Long = 0L
)
