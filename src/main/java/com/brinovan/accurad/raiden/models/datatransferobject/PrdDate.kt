package com.brinovan.accurad.raiden.models.datatransferobject

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

data class PrdDate(
    var dayOfWeek: Int = 0,
    var day: Int = 0,
    var month: Int = 0,
    var year: Int = 0
) {
    /**
     * @param timeZone TimeZone info, UTC when null
     * @return A Date instance from this date
     */
    fun toDate(timeZone: TimeZone? = null): Date {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. 'Z' is
        // quoted, so it is literal text and the time zone set below decides the offset.
        val regMach = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        regMach.timeZone = timeZone ?: TimeZone.getTimeZone("UTC")

        // Time is always midnight. For example, year 5, month 3, day 7 gives
        // "0005-03-07T00:00:00.000Z".
        val dateStr =
            "${year.toString().padStart(4, '0')}-${
                month.toString().padStart(2, '0')
            }-${day.toString().padStart(2, '0')}T00:00:00.000Z"

        return regMach.parse(dateStr)
    }

}
