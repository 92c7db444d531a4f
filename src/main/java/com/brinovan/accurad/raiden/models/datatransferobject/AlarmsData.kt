package com.brinovan.accurad.raiden.models.datatransferobject

/**
 * The defaults describe an all-disabled alarm set: every alarm off, thresholds and multipliers
 * zero, sievert units, and null zero-nine levels. toAlarmsData always supplies a list there
 * instead.
 */
data class AlarmsData(
    val low: LowAlarmsData = LowAlarmsData(
        isSigmaEnabled = false,
        sigmaCount = 0.0f,
        isDoseRateEnabled = false,
        doseRateThresholdValue = 0.0f,
        doseRateUnitMultiplier = 0,
        isVbsEnabled = false,
        maxBackgroundDoseRate = 0f
    ),
    val highAndDanger: DoseRateAlarmsData = DoseRateAlarmsData(
        isHighAlarmEnabled = false,
        highAlarmThresholdValue = 0f,
        highAlarmUnitMultiplier = 0,
        dangerAlarmThresholdValue = 0f,
        dangerAlarmUnitMultiplier = 0,
    ),
    val dose: DoseAlarmsData = DoseAlarmsData(
        isHighAlarmEnabled = false,
        highAlarmThresholdValue = 0f,
        highAlarmUnitMultiplier = 0,
        dangerAlarmThresholdValue = 0f,
        dangerAlarmUnitMultiplier = 0,
    ),
    val saturationValue: Float = 0f,
    val saturationUnit: Byte = 0,
    val unitOfMeasure: DoseMeasureUnit = DoseMeasureUnit.SIEVERT,
    val zeroNineMode: ZeroNineModeAlarmsData = ZeroNineModeAlarmsData(
        isEnabled = false,
        levels = null,
        highAlarmIndex = 0,
        dangerAlarmIndex = 0,
    ),
)
