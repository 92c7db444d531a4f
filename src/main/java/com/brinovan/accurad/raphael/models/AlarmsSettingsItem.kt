/*
 * Gathers the alarm settings into one mutable value: unit, the sigma and VBS flags, three alarm
 * switches, the dose-rate and dose thresholds, and the zero-nine mode, with hand-written equality
 * over them. Two factory functions return implementations of AlarmsSettingsOptionsProvider and
 * AlarmsSettingsValueConverter that ignore their arguments and give back empty lists, empty
 * strings or -1. Java callers reach those top-level functions through the class
 * AlarmsSettingsItemKt.
 */
@file:JvmName("AlarmsSettingsItemKt")

package com.brinovan.accurad.raphael.models

import android.content.Context

/**
 * Defaults turn every flag off and set sigma and unit to 0, and each instance gets its own
 * threshold objects. Every field is a var, so changing an instance after adding it to a hash-based
 * collection changes its hash.
 */
data class AlarmsSettingsItem(
    var unit: Int = 0,

    var isSigmaEnabled: Boolean = false,
    var isVbsEnabled: Boolean = false,
    var sigmaValue: Float = 0f,

    var isLowDoseRateAlarmEnabled: Boolean = false,
    var isHighDoseRateAlarmEnabled: Boolean = false,
    var isHighDoseAlarmEnabled: Boolean = false,

    var doseRate: AlarmsSettingsDoseRate = AlarmsSettingsDoseRate(),
    var dose: AlarmsSettingsDose = AlarmsSettingsDose(),

    var isZeroNineModeEnabled: Boolean = false,
    var zeroNineMode: AlarmsSettingsZeroNineMode = AlarmsSettingsZeroNineMode()
) {
    override fun equals(other: Any?): Boolean {
        if (other !is AlarmsSettingsItem) return false
        // The nested thresholds compare through their own equals. sigmaValue is a non-null Float,
        // so it too is compared by value.
        return isSigmaEnabled == other.isSigmaEnabled &&
            isVbsEnabled == other.isVbsEnabled &&
            sigmaValue == other.sigmaValue &&
            isLowDoseRateAlarmEnabled == other.isLowDoseRateAlarmEnabled &&
            isHighDoseRateAlarmEnabled == other.isHighDoseRateAlarmEnabled &&
            isHighDoseAlarmEnabled == other.isHighDoseAlarmEnabled &&
            doseRate == other.doseRate &&
            dose == other.dose &&
            isZeroNineModeEnabled == other.isZeroNineModeEnabled &&
            zeroNineMode == other.zeroNineMode &&
            unit == other.unit
    }

    // isLowDoseRateAlarmEnabled does not take part in the hash.
    override fun hashCode(): Int {
        // The hash starts from the sigma flag and multiplies by 31 before adding each further
        // field, so field order matters. For example, false then true gives 1237 * 31 + 1231.
        var result = isSigmaEnabled.hashCode()
        result = result * 31 + isVbsEnabled.hashCode()
        result = result * 31 + sigmaValue.hashCode()
        result = result * 31 + isHighDoseRateAlarmEnabled.hashCode()
        result = result * 31 + isHighDoseAlarmEnabled.hashCode()
        result = result * 31 + doseRate.hashCode()
        result = result * 31 + dose.hashCode()
        result = result * 31 + isZeroNineModeEnabled.hashCode()
        result = result * 31 + zeroNineMode.hashCode()
        // unit is added as its plain Int value.
        result = result * 31 + unit
        return result
    }
}

/**
 * Builds a new anonymous provider on each call.
 */
fun defaultAlarmsSettingsOptionsProvider(): AlarmsSettingsOptionsProvider =
    object : AlarmsSettingsOptionsProvider {
        // The option lists are all empty, so any index a caller picks from them is out of range.
        override fun doseRateOptionsList(context: Context?): List<String> = emptyList()

        override fun doseOptionsList(context: Context?): List<String> = emptyList()

        override fun doseRateLevelOptionsList(context: Context?): List<String> =
            emptyList()

        override fun dangerDoseRateLevelText(index: Int, context: Context?): String = ""

        override fun dangerDoseRateUnitText(
            value: Pair<Float, Byte>,
            context: Context?
        ): String = ""

        override fun highDoseRateLevelText(index: Int, context: Context?): String = ""

        // The result is -1 whatever the text is.
        override fun indexForDoseRateUnit(text: String, context: Context?): Int = -1

        override fun dangerDoseUnitText(value: Pair<Float, Byte>, context: Context?): String = ""

        override fun lowDoseRateUnitText(value: Pair<Float, Byte>, context: Context?): String = ""

        override fun highDoseRateUnitText(value: Pair<Float, Byte>, context: Context?): String = ""

        override fun highDoseUnitText(value: Pair<Float, Byte>, context: Context?): String = ""

        override fun highBackgroundDoseRateUnitText(
            value: Pair<Float, Byte>,
            context: Context?
        ): String = ""
    }

/**
 * Like the provider above, this returns a fresh object on each call, and each of its value-to-text
 * methods returns an empty string.
 */
fun defaultAlarmsSettingsValueConverter(): AlarmsSettingsValueConverter =
    object : AlarmsSettingsValueConverter {
        override fun sigmaValueText(value: Float, context: Context?): String = ""

        override fun lowDoseRateValueText(value: Pair<Float, Byte>, context: Context?): String = ""

        override fun highDoseRateValueText(value: Pair<Float, Byte>, context: Context?): String = ""

        override fun dangerDoseRateValueText(value: Pair<Float, Byte>, context: Context?): String =
            ""

        override fun highDoseValueText(value: Pair<Float, Byte>, context: Context?): String =
            ""

        override fun dangerDoseValueText(value: Pair<Float, Byte>, context: Context?): String =
            ""

        override fun highBackgroundDoseRateValueText(
            value: Pair<Float, Byte>,
            context: Context?
        ): String =
            ""
    }
