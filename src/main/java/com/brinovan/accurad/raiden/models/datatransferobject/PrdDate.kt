/*
 * Holds a date packed into one 32-bit word, per the BitConfig offsets: day of week in bits 0–2,
 * day in 3–7, month in 8–11 and year in 12–31.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.BitConfig
import com.brinovan.accurad.raiden.bluetooth.Conversion
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

data class PrdDate(
    @BitConfig(Conversion.U_INT, length = 3, offset = 0)
    var dayOfWeek: Int = 0,
    @BitConfig(Conversion.U_INT, length = 5, offset = 3)
    var day: Int = 0,
    @BitConfig(Conversion.U_INT, length = 4, offset = 8)
    var month: Int = 0,
    @BitConfig(Conversion.U_INT, length = 20, offset = 12)
    var year: Int = 0
) {
    /**
     * @param timeZone TimeZone info, UTC when null
     * @return A Date instance from this date
     */
    fun toDate(timeZone: TimeZone? = null): Date {
        // The quoted 'Z' is literal text, so the zone set next decides how midnight is read.
        // dayOfWeek is unused, and lenient parsing rolls an out-of-range month or day forward.
        val regMach = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        regMach.timeZone = timeZone ?: TimeZone.getTimeZone("UTC")

        val dateStr =
            "${year.toString().padStart(4, '0')}-${
                month.toString().padStart(2, '0')
            }-${day.toString().padStart(2, '0')}T00:00:00.000Z"

        return regMach.parse(dateStr)
    }

}
