/*
 * Holds mutable Float levels and two Int positions that default to 0 and 1.
 */
package com.brinovan.accurad.raphael.models

data class AlarmsSettingsZeroNineMode(
    var levels: List<Float> = emptyList(),
    var indexOfHigh: Int = 0,
    var indexOfDanger: Int = 1
)
