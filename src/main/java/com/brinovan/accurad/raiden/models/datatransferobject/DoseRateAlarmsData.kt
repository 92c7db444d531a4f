/*
 * Holds the high and danger dose-rate alarm settings, each a value with a unit byte that defaults
 * to 2.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class DoseRateAlarmsData(
    val isHighEnabled: Boolean   = false,
    val highValue: Float = 0.0f,
    val highUnit: Byte = 2,
    val dangerValue: Float = 0.0f,
    val dangerUnit: Byte = 2
)
