/*
 * Copies each indicator setting from HmiParams into an IndicatorsData value; JvmName sets the Java
 * class name of this top-level function to IndicatorsDataKt.
 */
@file:JvmName("IndicatorsDataKt")

package com.brinovan.accurad.raiden.models.datatransferobject

fun HmiParams.toIndicatorsData(): IndicatorsData = IndicatorsData(
    isSoundEnabledInDiscreetMode = isSoundEnabledInDiscreetMode(),
    isLedEnabledInDiscreetMode = isLedEnabledInDiscreetMode(),
    isChirpVibrationEnabledInSearchMode = isChirpVibrationEnabledInSearchMode(),
    isSoundEnabledInSearchMode = isSoundEnabledInSearchMode(),
    isLedEnabledInSearchMode = isLedEnabledInSearchMode(),
    headphoneVolume = headphoneVolume()
)
