/*
 * Holds seven mutable values, all zero by default; as a data class, instances compare and copy by
 * value.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

/**
 * Only the ANSI saturation threshold is a UShort, limiting it to 0..65535, while the rest are
 * floats.
 */
data class Sed15keVData(
    var kpAdjustmentFactor: Float = 0f,
    var k20pAdjustmentFactor: Float = 0f,
    var k21pAdjustmentFactor: Float = 0f,
    var doseRateSaturationThreshold: Float = 0f,
    var doseRateSaturationThresholdForANSI: UShort = 0u,
    var countRateSaturationThreshold: Float = 0f,
    var measurementFilteringFactor: Float = 0f
)
