/*
 * Mutable pair of floats, measurement and background, each zero by default.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class SedPrdAlgoParamsFilteringFactor(
    var measurement: Float = 0f,
    var background: Float = 0f
)
