/*
 * Holds a count rate and dose rate pair, both zero by default.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class SedPrdAlgorithmMeasurement(
        var countRate: Double = 0.0,
        var doseRate: Double = 0.0
)
