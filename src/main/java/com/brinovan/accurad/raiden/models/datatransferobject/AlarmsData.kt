package com.brinovan.accurad.raiden.models.datatransferobject

/**
 * The defaults describe an all-disabled alarm set: every alarm off, thresholds and multipliers
 * zero, sievert units, and no zero-nine levels.
 */
data class AlarmsData(
    val low: LowAlarmsData = LowAlarmsData(
        isSigmaEnabled = false,
        sigmaValue = 0.0f,
        isDoseRateEnabled = false,
        doseRateValue = 0.0f,
        doseRateUnit = 0,
        isVbsEnabled = false,
        highBackgroundDoseRateValue = 0f
    ),
    val highAndDanger: DoseRateAlarmsData = DoseRateAlarmsData(
        isHighEnabled = false,
        highValue = 0f,
        highUnit = 0,
        dangerValue = 0f,
        dangerUnit = 0,
    ),
    val dose: DoseAlarmsData = DoseAlarmsData(
        isHighEnabled = false,
        highValue = 0f,
        highUnit = 0,
        dangerValue = 0f,
        dangerUnit = 0,
    ),
    val saturationValue: Float = 0f,
    val saturationUnit: Byte = 0,
    val unitOfMeasure: DoseMeasureUnit = DoseMeasureUnit.SIEVERT,
    val zeroNineMode: ZeroNineModeAlarmsData = ZeroNineModeAlarmsData(
        isEnabled = false,
        doseRateLevels = emptyList(),
        indexOfHighDoseRateLevel = 0,
        indexOfDangerDoseRateLevel = 0,
    ),
)
