/*
 * Mutable parameter holder with a float and an int, both zero by default.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class SedPrdAlgoParamsDecrease(
    var poissonK: Float = 0f,
    var afterLastAlarmWindow: Int = 0
)
