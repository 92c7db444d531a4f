package com.brinovan.accurad.raphael.models

import android.content.Context

/**
 * Holds no state. Every option list and label comes from an implementation and is built with the
 * Context passed on each call.
 */
interface AlarmsSettingsOptionsProvider {

    fun doseOptionsList(context: Context?): List<String>

    fun highDoseUnitText(value: Pair<Float, Byte>, context: Context?): String
    fun dangerDoseUnitText(value: Pair<Float, Byte>, context: Context?): String

    fun doseRateOptionsList(context: Context?): List<String>
    fun lowDoseRateUnitText(value: Pair<Float, Byte>, context: Context?): String

    fun highDoseRateLevelText(index: Int, context: Context?): String
    fun doseRateLevelOptionsList(context: Context?): List<String>
    /**
     * Maps shown text back to an index. What unmatched text returns is left to implementations.
     */
    fun indexForDoseRateUnit(text: String, context: Context?): Int
    fun highDoseRateUnitText(value: Pair<Float, Byte>, context: Context?): String
    fun highBackgroundDoseRateUnitText(value: Pair<Float, Byte>, context: Context?): String

    fun dangerDoseRateLevelText(index: Int, context: Context?): String
    fun dangerDoseRateUnitText(value: Pair<Float, Byte>, context: Context?): String

}
