package com.brinovan.accurad.raphael.models

import android.content.Context

/**
 * Holds no state. Implementations turn each Float and Byte pair into display text using the Context
 * given per call.
 */
interface AlarmsSettingsValueConverter {

    fun sigmaValueText(value: Float, context: Context?): String
    fun lowDoseRateValueText(value: Pair<Float, Byte>, context: Context?): String

    fun highDoseRateValueText(value: Pair<Float, Byte>, context: Context?): String
    fun highDoseValueText(value: Pair<Float, Byte>, context: Context?): String
    fun highBackgroundDoseRateValueText(value: Pair<Float, Byte>, context: Context?): String


    fun dangerDoseRateValueText(value: Pair<Float, Byte>, context: Context?): String
    fun dangerDoseValueText(value: Pair<Float, Byte>, context: Context?): String



}
