package com.brinovan.accurad.raiden.models.datatransferobject

/**
 * Unit-less (0–9) dose rate alarm levels and the indexes of the high and danger levels.
 */
data class ZeroNineModeAlarmsData(
    val isEnabled: Boolean = false,
    val doseRateLevels: List<Float> = emptyList(),
    val indexOfHighDoseRateLevel: Int = 0,
    val indexOfDangerDoseRateLevel: Int = 0
)
