/*
 * Converts a picked Date into date and time strings using the stored dateFormat and timeFormat,
 * then saves both strings into the shared date-time settings.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings
import com.brinovan.accurad.raphael.settings.MainSettingsFragment
import java.util.Calendar
import java.util.Date

internal class DateTimeObserver(private val fragment: MainSettingsFragment) : (Date) -> Unit {

    override fun invoke(date: Date) {
        // The calendar uses the default time zone, so the fields below reflect local time for the
        // given instant.
        val calendar = Calendar.getInstance()
        calendar.time = date
        val year = calendar.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so January is 0, and it is passed to toDateText unchanged.
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        // HOUR_OF_DAY ranges from 0 to 23, so 3 PM yields 15 whatever the time format is.
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)

        val formatter = dateTimeSettingsFormatter()
        val dateTimeSettings = prdSettings.dateTimeSettingsItem
        val dateText = formatter.toDateText(fragment.context, year, month, day, dateTimeSettings.dateFormat)
        val timeText = formatter.toTimeText(fragment.context, hour, minute, dateTimeSettings.timeFormat)

        prdSettings.dateTimeSettingsItem.date = dateText
        prdSettings.dateTimeSettingsItem.time = timeText
    }

}
