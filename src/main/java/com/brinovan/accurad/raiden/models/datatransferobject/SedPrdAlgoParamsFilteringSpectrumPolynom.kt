/*
 * Holds a ThresholdRangeFloat plus five floats a through e. The floats default to zero and the
 * range to a freshly constructed instance.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class SedPrdAlgoParamsFilteringSpectrumPolynom(
    var kRange: ThresholdRangeFloat = ThresholdRangeFloat(),
    var a: Float = 0f,
    var b: Float = 0f,
    var c: Float = 0f,
    var d: Float = 0f,
    var e: Float = 0f
)
