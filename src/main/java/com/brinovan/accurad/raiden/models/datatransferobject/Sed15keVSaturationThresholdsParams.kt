/*
 * Holds count-rate and dose-rate saturation thresholds as 16-bit unsigned values, defaulting to 0.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class Sed15keVSaturationThresholdsParams(
    val countRate: UShort = 0u,
    val doseRate: UShort = 0u
)
