/*
 * Groups adjustment factors, saturation thresholds and an alpha value; each defaults when omitted,
 * alpha to 0.0f.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class Sed15keVParams(
    val adjustmentFactor: Sed15keVAdjustmentFactor = Sed15keVAdjustmentFactor(),
    val saturationThresholds: Sed15keVSaturationThresholdsParams = Sed15keVSaturationThresholdsParams(),
    val alpha: Float = 0.0f
)
