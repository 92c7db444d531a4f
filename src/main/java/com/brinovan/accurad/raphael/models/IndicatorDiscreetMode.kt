/*
 * Mutable sound and LED flags for discreet mode, both off by default.
 */
package com.brinovan.accurad.raphael.models

data class IndicatorDiscreetMode(
	var isSoundEnabled: Boolean = false,
	var isLedEnabled: Boolean = false,
)
