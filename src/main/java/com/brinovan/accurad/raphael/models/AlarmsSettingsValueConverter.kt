package com.brinovan.accurad.raphael.models

import android.content.Context

/**
 * Holds no state. Subclasses turn each Float and Byte pair into display text using the Context
 * given per call.
 */
internal abstract class AlarmsSettingsValueConverter {

    abstract fun sigmaValueText(value: Float, context: Context): String
    abstract fun lowDoseRateValueText(value: Pair<Float, Byte>, context: Context): String

    abstract fun highDoseRateValueText(value: Pair<Float, Byte>, context: Context): String
    abstract fun highDoseValueText(value: Pair<Float, Byte>, context: Context): String
    abstract fun highBackgroundDoseRateValueText(value: Pair<Float, Byte>, context: Context): String


    abstract fun dangerDoseRateValueText(value: Pair<Float, Byte>, context: Context): String
    abstract fun dangerDoseValueText(value: Pair<Float, Byte>, context: Context): String



}
