/*
 * Holds low-alarm settings, each enable flag paired with a float value; the dose rate unit
 * defaults to 2.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class LowAlarmsData(
    val isSigmaEnabled: Boolean = false,
    val sigmaValue: Float = 0.0.toFloat(),
    val isDoseRateEnabled: Boolean = false,
    val doseRateValue: Float = 0.0.toFloat(),
    val doseRateUnit: Byte = 2,
    val isVbsEnabled: Boolean = false,
    val highBackgroundDoseRateValue: Float = 0.0.toFloat()
)
