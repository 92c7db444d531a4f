/*
 * Holds a high-alarm and a danger dose level, both zero by default.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class DoseThresholds(
    var highAlarm: Float = 0.0f,
    var danger: Float = 0.0f
)
