/*
 * Builds an AlarmsData from HMI display settings, algorithm parameters and operating thresholds,
 * and converts dose values between microsieverts and a display unit picked by a multiplier byte
 * and a measure unit. toAlarmsData normalizes the unit multipliers and brings the background
 * dose-rate threshold within unit-dependent limits before it assembles the nested alarm objects.
 * It writes into the SedPrdAlgoParams it is given, so callers see the changed threshold
 * afterwards. The two conversion functions go in opposite directions. Multipliers 0, 1 and 3
 * select the whole, milli and nano units, and other values are handled as micro.
 */
@file:JvmName("AlarmsDataKt")

package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.shared.isDebug
import com.brinovan.accurad.raiden.shared.log

fun toAlarmsData(hmiParams: HmiParams, sedPrdAlgoParams: SedPrdAlgoParams, operatingThresholds: OperatingThresholds): AlarmsData {
    // A negative multiplier becomes 2, which means micro. For example, -1 becomes 2, while 3 stays
    // 3. Values above 3 are kept as they are. The same rule applies to all five multipliers.
    val doseRateUnitMultiplierLowAlarm: Byte =
        if (hmiParams.thresholds.doseRateUnitMultiplierLowAlarm < 0) 2 else hmiParams.thresholds.doseRateUnitMultiplierLowAlarm
    val doseRateUnitMultiplierHighAlarm: Byte =
        if (hmiParams.thresholds.doseRateUnitMultiplierHighAlarm < 0) 2 else hmiParams.thresholds.doseRateUnitMultiplierHighAlarm
    val doseRateUnitMultiplierDangerAlarm: Byte =
        if (hmiParams.thresholds.doseRateUnitMultiplierDangerAlarm < 0) 2 else hmiParams.thresholds.doseRateUnitMultiplierDangerAlarm
    val doseUnitMultiplierAlarm: Byte =
        if (hmiParams.thresholds.doseUnitMultiplierAlarm < 0) 2 else hmiParams.thresholds.doseUnitMultiplierAlarm
    val doseUnitMultiplierDanger: Byte =
        if (hmiParams.thresholds.doseUnitMultiplierDanger < 0) 2 else hmiParams.thresholds.doseUnitMultiplierDanger

    var backgroundDoseRateThreshold = sedPrdAlgoParams.backgroundDoseRateTooHighThreshold
    if (isDebug()) {
        log("Original backgroundDoseRateTooHighThreshold=$backgroundDoseRateThreshold")
    }

    // The limit pair depends on the display unit. Only the .first component of each limit is read
    // below.
    val (minDoseRateBackgroundLimit, maxDoseRateBackgroundLimit) = when (hmiParams.display.unit) {
        DoseMeasureUnit.SIEVERT -> {
            sievertMinHighBkgAlarmDoseRateValueInMicroSv() to sievertMaxHighBkgAlarmDoseRateValueInMicroSv()
        }
        DoseMeasureUnit.ROENTGEN -> {
            roentgenMinHighBkgAlarmDoseRateValueInMicroSv() to roentgenMaxHighBkgAlarmDoseRateValueInMicroSv()
        }
    }

    // This raises the threshold on the caller's own params object, not on a local copy, so the
    // raised value persists after the function returns.
    if (sedPrdAlgoParams.backgroundDoseRateTooHighThreshold < minDoseRateBackgroundLimit.first) {
        sedPrdAlgoParams.backgroundDoseRateTooHighThreshold = minDoseRateBackgroundLimit.first
    }

    // The next three assignments net out as follows. If backgroundDoseRateMaxThreshold differs
    // from the raised too-high value, the result is that raised value, even when it is above the
    // max limit. If they are equal, the result is the max limit when the too-high value exceeds
    // it, and the original value otherwise.
    backgroundDoseRateThreshold =
        if (sedPrdAlgoParams.backgroundDoseRateMaxThreshold == sedPrdAlgoParams.backgroundDoseRateTooHighThreshold) backgroundDoseRateThreshold else sedPrdAlgoParams.backgroundDoseRateTooHighThreshold

    backgroundDoseRateThreshold = if (sedPrdAlgoParams.backgroundDoseRateTooHighThreshold > maxDoseRateBackgroundLimit.first) {
        maxDoseRateBackgroundLimit.first
    } else {
        backgroundDoseRateThreshold
    }

    backgroundDoseRateThreshold =
        if (sedPrdAlgoParams.backgroundDoseRateMaxThreshold != sedPrdAlgoParams.backgroundDoseRateTooHighThreshold) sedPrdAlgoParams.backgroundDoseRateTooHighThreshold else backgroundDoseRateThreshold

    if (isDebug()) {
        log("Updated backgroundDoseRateTooHighThreshold=$backgroundDoseRateThreshold")
    }

    // Saturation is always zero here. The zero-nine levels are converted to Float, and the alarm
    // indices to Int.
    return AlarmsData(
        low = LowAlarmsData(
            isSigmaEnabled = sedPrdAlgoParams.isSigmaEnabled(),
            sigmaValue = sedPrdAlgoParams.lowAlarmThresholds.sigma,
            isDoseRateEnabled = sedPrdAlgoParams.isDoseRateEnabled(),
            doseRateValue = sedPrdAlgoParams.lowAlarmThresholds.doseRate,
            doseRateUnit = doseRateUnitMultiplierLowAlarm,
            isVbsEnabled = sedPrdAlgoParams.isVbsEnabled(),
            highBackgroundDoseRateValue = backgroundDoseRateThreshold
        ),
        highAndDanger = DoseRateAlarmsData(
            isHighEnabled = operatingThresholds.isHighDoseRateAlarmEnabled(),
            highValue = operatingThresholds.nuclearThresholds.doseRate.standard.highAlarm,
            highUnit = doseRateUnitMultiplierHighAlarm,
            dangerValue = operatingThresholds.nuclearThresholds.doseRate.standard.danger,
            dangerUnit = doseRateUnitMultiplierDangerAlarm
        ),
        dose = DoseAlarmsData(
            isHighEnabled = operatingThresholds.isHighDoseAlarmEnabled(),
            highValue = operatingThresholds.nuclearThresholds.dose.highAlarm,
            highUnit = doseUnitMultiplierAlarm,
            dangerValue = operatingThresholds.nuclearThresholds.dose.danger,
            dangerUnit = doseUnitMultiplierDanger
        ),
        saturationValue = 0.0f,
        saturationUnit = 0,
        unitOfMeasure = hmiParams.display.unit,
        zeroNineMode = ZeroNineModeAlarmsData(
            isEnabled = hmiParams.display.isZeroNineModeEnabled,
            doseRateLevels = operatingThresholds.nuclearThresholds.doseRate.unitLess.levels.map { it.toFloat() },
            indexOfHighDoseRateLevel = operatingThresholds.nuclearThresholds.doseRate.unitLess.highAlarmIndex.toInt(),
            indexOfDangerDoseRateLevel = operatingThresholds.nuclearThresholds.doseRate.unitLess.dangerIndex.toInt()
        )
    )
}

/**
 * The time unit defaults to "h", so multiplier 1 gives "milli" plus the capitalized symbol plus
 * "/h". An unknown multiplier gives "" with no "/h" suffix.
 */
private fun doseRateUnitString(doseUnitMultiplier: Byte, unitOfMeasure: DoseMeasureUnit, timeUnit: String = "h"): String {
    val doseUnitString = doseUnitString(doseUnitMultiplier, unitOfMeasure)
    if (doseUnitString.isEmpty()) {
        return ""
    }
    return "$doseUnitString/${timeUnit}"
}

/**
 * Only bytes 0 to 3 map to a unit, and any other value returns an empty string. Prefixed forms
 * capitalize the symbol after the prefix, while 0 uses the bare symbol.
 */
private fun doseUnitString(doseUnitMultiplier: Byte, unitOfMeasure: DoseMeasureUnit): String {
    return if (doseUnitMultiplier == 0.toByte()) {
        unitOfMeasure.abbreviatedSymbol()
    } else if (doseUnitMultiplier == 1.toByte()) {
        "milli${unitOfMeasure.abbreviatedSymbol().capitalize()}"
    } else if (doseUnitMultiplier == 2.toByte()) {
        "micro${unitOfMeasure.abbreviatedSymbol().capitalize()}"
    } else if (doseUnitMultiplier == 3.toByte()) {
        "nano${unitOfMeasure.abbreviatedSymbol().capitalize()}"
    } else {
        ""
    }
}

/**
 * This takes a value in microsieverts and expresses it in the unit that the multiplier and measure
 * unit select. Any multiplier other than 0, 1 or 3, including negative ones, returns the value
 * unscaled as micro.
 */
fun relativeDoseValue(doseUnitMultiplier: Byte, unitOfMeasure: DoseMeasureUnit, absoluteDoseValue: Float): Float {
    return when (unitOfMeasure) {
        DoseMeasureUnit.SIEVERT -> {
            if (doseUnitMultiplier == 0.toByte()) {
                convertMicroSvToSv(absoluteDoseValue)
            } else if (doseUnitMultiplier == 1.toByte()) {
                convertMicroSvToMilliSv(absoluteDoseValue)
            } else if (doseUnitMultiplier == 3.toByte()) {
                convertMicroSvToNanoSv(absoluteDoseValue)
            } else { // default 2 (micro)
                absoluteDoseValue
            }
        }
        DoseMeasureUnit.ROENTGEN -> {
            // The value is converted to micro-rem first, so each prefix branch scales from the
            // micro-rem level.
            val rem = convertMicroSvToMicroRem(absoluteDoseValue)
            if (doseUnitMultiplier == 0.toByte()) {
                convertMicroRemToRem(rem)
            } else if (doseUnitMultiplier == 1.toByte()) {
                convertMicroRemToMilliRem(rem)
            } else if (doseUnitMultiplier == 3.toByte()) {
                convertMicroRemToNanoRem(rem)
            } else { // default: 2 (micro)
                rem
            }
        }
    }
}

/**
 * This is the reverse of relativeDoseValue: it turns a value given in the selected unit back into
 * microsieverts.
 */
fun relativeMicroSvValue(doseUnitMultiplier: Byte, unitOfMeasure: DoseMeasureUnit, absoluteDoseValue: Float): Float {
    return when (unitOfMeasure) {
        DoseMeasureUnit.SIEVERT -> {
            if (doseUnitMultiplier == 0.toByte()) {
                convertSvToMicroSv(absoluteDoseValue)
            } else if (doseUnitMultiplier == 1.toByte()) {
                convertMilliSvToMicroSv(absoluteDoseValue)
            } else if (doseUnitMultiplier == 3.toByte()) {
                convertNanoSvToMicroSv(absoluteDoseValue)
            } else { // default 2(micro)
                absoluteDoseValue
            }
        }
        DoseMeasureUnit.ROENTGEN -> {
            // Each branch moves a rem-family value to the sievert unit with the same prefix.
            // Multiplier 2 uses the general roentgen-to-sievert conversion, and an unknown
            // multiplier passes the value through unchanged.
            val sieverValue: Float = if (doseUnitMultiplier == 0.toByte()) {
                convertRemToSv(absoluteDoseValue)
            } else if (doseUnitMultiplier == 1.toByte()) {
                convertMillRemToMilliSv(absoluteDoseValue)
            } else if (doseUnitMultiplier == 3.toByte()) {
                convertNanoRemToNanoSv(absoluteDoseValue)
            } else if (doseUnitMultiplier == 2.toByte()) {
                convertRoentgenToSievert(absoluteDoseValue)
            } else {
                absoluteDoseValue
            }
            // Recursing with SIEVERT and the same multiplier scales the sievert-family value to
            // micro. The recursion ends after one step because the SIEVERT branch never recurses.
            relativeMicroSvValue(doseUnitMultiplier, DoseMeasureUnit.SIEVERT, sieverValue)
        }
    }
}
