/*
 * Immutable flags for sound, LED and chirp vibration in discreet and search modes, plus headphone
 * volume; defaults are off and zero.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class IndicatorsData(
    val isSoundEnabledInDiscreetMode: Boolean = false,
    val isLedEnabledInDiscreetMode: Boolean = false,
    val isChirpVibrationEnabledInSearchMode: Boolean = false,
    val isSoundEnabledInSearchMode: Boolean = false,
    val isLedEnabledInSearchMode: Boolean = false,
    val headphoneVolume: Int = 0
)
