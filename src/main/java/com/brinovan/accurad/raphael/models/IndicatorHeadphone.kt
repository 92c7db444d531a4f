/*
 * Holds a mutable headphone volume value that starts at zero.
 */
package com.brinovan.accurad.raphael.models

data class IndicatorHeadphone(
	var volume: Int = 0
)
