/*
 * Mutable chirp vibration, sound and LED flags for search mode, all off.
 */
package com.brinovan.accurad.raphael.models

data class IndicatorSearchMode(
	var isChirpVibrationEnabled: Boolean = false,
	var isSoundEnabled: Boolean = false,
	var isLedEnabled: Boolean = false,
)
