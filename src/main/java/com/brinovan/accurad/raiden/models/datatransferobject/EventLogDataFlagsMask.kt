/*
 * Groups five mutable byte flags for an event log entry, each defaulting to zero.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

/**
 * Data class equality, hashCode and copy cover all five fields.
 */
data class EventLogDataFlagsMask(
        var isAck_Remote: Byte = 0,
        var isSaturated: Byte = 0,
        var min_DoseRate_Origin: Byte = 0,
        var max_DoseRate_Origin: Byte = 0,
        var mean_DoseRate_Origin: Byte = 0
)
