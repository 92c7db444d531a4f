/*
 * Groups the filtered and filtered-background measurements, one instantaneous measurement and a
 * filtered count rate, all defaulting to zero-filled instances. The companion object defines the
 * state bits that describe the algorithm's condition.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class SedPrdAlgorithm(
    var filtered: SedPrdAlgorithmMeasurement = SedPrdAlgorithmMeasurement(),
    var filteredBackground: SedPrdAlgorithmMeasurement = SedPrdAlgorithmMeasurement(),
    var instantaneousMeasurement: SedPrdAlgorithmInstantaneousMeasurement = SedPrdAlgorithmInstantaneousMeasurement(),
    var filteredCountRate: Double = 0.0
) {

    /**
     * Each of the sixteen constants is a distinct power of two, from bit 0 up to STATE_INITIALIZED
     * at bit 15. A set of flags ORed together can therefore be tested one by one with AND: VBS
     * plus low alarm is 4 or 8 = 12, and 12 and 8 is nonzero.
     */
    companion object {
        const val STATE_BACKGROUND_UPDATE_DISABLED: Int = 1
        const val STATE_BACKGROUND_LEVEL_TOO_HIGH: Int = 2
        const val STATE_VBS: Int = 4
        const val STATE_LOW_ALARM: Int = 8
        const val STATE_HIGH_ALARM: Int = 16
        const val STATE_DANGER_ALARM: Int = 32
        const val STATE_BACKGROUND_LEVEL_UPDATE_FORCED: Int = 64
        const val STATE_BACKGROUND_UPDATE_EXTERNAL_LOCk: Int = 128
        const val STATE_BACKGROUND_EXCEEDS_MAX_THRESHOLD: Int = 256
        const val STATE_RESERVED_09: Int = 512
        const val STATE_RESERVED_10: Int = 1024
        const val STATE_RESERVED_11: Int = 2048
        const val STATE_RESERVED_12: Int = 4096
        const val STATE_RESERVED_13: Int = 8192
        const val STATE_RESERVED_14: Int = 16384
        const val STATE_INITIALIZED: Int = 32768
    }
}
