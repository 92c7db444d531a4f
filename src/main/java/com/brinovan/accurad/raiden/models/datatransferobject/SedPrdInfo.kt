/*
 * Groups a decoded reading: algorithm results, measurement state, identifier, counts, duration and
 * timestamp, all mutable and with defaults. The companion constants are single-bit masks, each a
 * distinct power of two from 0x01 to 0x80, so several can be tested against one state value with a
 * bitwise and.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class SedPrdInfo(
        var algorithm: SedPrdAlgorithm = SedPrdAlgorithm(),
        var measurementState: SedPrdMeasurementState = SedPrdMeasurementState(),
        var id: UInt = 0u,
        var detectedCount: UInt = 0u,
        var detectedCountCorr: UInt = 0u,
        var duration: Long = 0,
        var dateTime: DateTime = DateTime()
) {
    companion object {
        const val STATE_COUNTING_FAULT = 0x01
        const val STATE_POLARIZATION_FAILURE = 0x02
        const val STATE_THRESHOLD_FAILURE = 0x04
        const val STATE_POLARIZATION_INITIALIZED = 0x08
        const val STATE_SATURATED = 0x10
        const val STATE_SIPMSAT_CURRENT_SERVO = 0x20
        const val STATE_AFTER_GLOW_PROCESS = 0x40
        const val STATE_INITIALIZED = 0x80
    }
}
