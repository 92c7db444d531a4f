/*
 * Holds two unsigned counts and two Double dose rates, all defaulting to zero.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class SedPrdAlgorithmInstantaneousMeasurement(
    var count: UInt = 0u,
    var countCorr: UInt = 0u,
    var doseRate: Double = 0.0,
    var doseRateCorr: Double = 0.0
)
