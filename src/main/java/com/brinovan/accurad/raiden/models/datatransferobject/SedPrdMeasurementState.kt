/*
 * Pairs the algorithm state and device state values, which default to 0x8000 and 0x80.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class SedPrdMeasurementState(
        var prdAlgorithmState: Int = 0x8000,
        var prdState: Int = 0x80
)
