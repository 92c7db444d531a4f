/*
 * Holds one decoded reading: a state bit field plus dose rate, count rate, timestamp and dose. A
 * new instance starts with only the STATE_INITIALIZED bit set.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class SedPrd15Kev(
    var state: Int = STATE_INITIALIZED,
    var measurement: Measurement = Measurement()
    ) {
    data class Measurement(
        var doseRate: Double = 0.0,
        var countRate: Double = 0.0,
        var dateTime: DateTime = DateTime(),
        var dose: DoseInfo = DoseInfo()
    )
    /**
     * Each constant is a distinct bit, so flags combine with or and are tested with and.
     */
    companion object {
        const val STATE_COUNTING_FAULT          = 0x01
        const val STATE_DOSE_ALARM              = 0x02
        const val STATE_DOSE_DANGER             = 0x04
        const val STATE_SATURATED               = 0x40
        const val STATE_DOSE_RATE_HIGH_ALARM    = 0x08
        const val STATE_DOSE_RATE_DANGER_ALARM  = 0x10
        const val STATE_RESERVED_05             = 0x20
        const val STATE_INITIALIZED             = 0x80
    }
}
