/*
 * Turns a date picked by the user into the screen's date and time texts. The formatter builds them
 * from calendar fields and the current item's date and time formats.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.DateTimeSettingsFragment
import java.util.Calendar
import java.util.Date

private class DateTimeSelectionObserver(private val fragment: DateTimeSettingsFragment): (Date) -> Unit {
    override fun invoke(selectedDateTime: Date) {
        when {
            // The selection is dropped when either the date or the time text is marked as edited,
            // and also when the fragment has no current item.
            !fragment.hasEditedDateText() && !fragment.hasEditedTimeText() ->
                fragment.updatedDateTimeSettingsItem()?.also {
                    // The Calendar uses the default time zone, so the fields read are local time.
                    // MONTH is zero-based, so March gives 2. HOUR_OF_DAY ranges over 0–23.
                    val calendar: Calendar = Calendar.getInstance()
                    calendar.time = selectedDateTime
                    val year: Int = calendar.get(Calendar.YEAR)
                    val month: Int = calendar.get(Calendar.MONTH)
                    val day: Int = calendar.get(Calendar.DAY_OF_MONTH)
                    val hour: Int = calendar.get(Calendar.HOUR_OF_DAY)
                    val minute: Int = calendar.get(Calendar.MINUTE)
                    fragment.updateDate(fragment.formatter().toDateText(
                        fragment.context, year, month, day, it.dateFormat)
                    ).updateTime(
                        fragment.formatter().toTimeText(fragment.context, hour, minute, it.timeFormat)
                    )
                }
        }

    }

}
