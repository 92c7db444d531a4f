/*
 * Converts a Date into PrdDateTime by reading Calendar fields in the default time zone.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import java.util.Calendar
import java.util.Date

fun Date.toPrdDateTime(): PrdDateTime {
    val calendar = Calendar.getInstance()
    calendar.time = this
    val date = PrdDate().apply {
        year = calendar.get(Calendar.YEAR)
        // Calendar months run 0–11, so adding 1 gives 1–12.
        month = calendar.get(Calendar.MONTH) + 1
        // DAY_OF_WEEK runs 1 (Sunday) to 7, so Sunday becomes 0.
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1
        day = calendar.get(Calendar.DAY_OF_MONTH)
    }
    val time = PrdTime().apply {
        hours = calendar.get(Calendar.HOUR_OF_DAY)
        minutes = calendar.get(Calendar.MINUTE)
        seconds = calendar.get(Calendar.SECOND)
        milliseconds = calendar.get(Calendar.MILLISECOND)
    }
    return PrdDateTime(date, time)
}
