/*
 * Holds a high-alarm and a danger threshold, both defaulting to zero.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class NuclearThresholdsStandard(
    var highAlarm: Float = 0f,
    var danger: Float = 0f
)
