/*
 * Holds the date format, time format and time zone codes. The time zone is an Int, but only its
 * low byte is written to the device.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class HmiParamsDateTime(
    var dateFormat: Byte = 0,
    var timeFormat: Byte = 0,
    var timezone: Int = 0,
) {
    override fun toString(): String {
        return """
            <HmiParamsDateTime>
            dateFormat = $dateFormat
            timeFormat = $timeFormat
            timezone = $timezone
        """.trimIndent().trim()
    }
}
