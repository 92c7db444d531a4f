package com.brinovan.accurad.raphael.models

import android.content.Context

/**
 * Holds no state. Every option list and label comes from a subclass and is built with the Context
 * passed on each call.
 */
internal abstract class AlarmsSettingsOptionsProvider {

    abstract fun doseOptionsList(context: Context): List<String>

    abstract fun highDoseUnitText(value: Pair<Float, Byte>, context: Context): String
    abstract fun dangerDoseUnitText(value: Pair<Float, Byte>, context: Context): String

    abstract fun doseRateOptionsList(context: Context): List<String>
    abstract fun lowDoseRateUnitText(value: Pair<Float, Byte>, context: Context): String

    abstract fun highDoseRateLevelText(index: Int, context: Context): String
    abstract fun doseRateLevelOptionsList(context: Context): List<String>
    /**
     * Maps shown text back to an index. What unmatched text returns is left to subclasses.
     */
    abstract fun indexForDoseRateUnit(text: String, context: Context): Int
    abstract fun highDoseRateUnitText(value: Pair<Float, Byte>, context: Context): String
    abstract fun highBackgroundDoseRateUnitText(value: Pair<Float, Byte>, context: Context): String

    abstract fun dangerDoseRateLevelText(index: Int, context: Context): String
    abstract fun dangerDoseRateUnitText(value: Pair<Float, Byte>, context: Context): String

}
