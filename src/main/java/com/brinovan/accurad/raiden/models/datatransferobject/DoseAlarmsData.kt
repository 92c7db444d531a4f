/*
 * Holds dose alarm settings: the high-alarm switch plus high and danger thresholds, each with a
 * unit byte defaulting to 2.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class DoseAlarmsData(
    val isHighEnabled: Boolean = false,
    val highValue: Float = 0f,
    val highUnit: Byte = 2,
    val dangerValue: Float = 0f,
    val dangerUnit: Byte = 2
)
