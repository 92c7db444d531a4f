/*
 * Lets the user pick the alarm group date filter: the stored alarmGroupDateFilter text seeds the
 * date picker, and the chosen day is saved as both milliseconds and "MMM dd, yyyy" text before
 * alarms reload; without an activity nothing happens.
 */
package com.brinovan.accurad.events

import com.brinovan.accurad.raphael.events.EventsFragment
import com.brinovan.accurad.raphael.shared.DatePickerFragment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object AlarmDateFilterPicker : (EventsFragment) -> Unit {
    override fun invoke(eventsFragment: EventsFragment) {
        eventsFragment.activity?.let {
            val format = SimpleDateFormat("MMM dd, yyyy")
            val defaultDate = format.parse(alarmGroupDateFilter)
            DatePickerFragment.show(it, eventsFragment.childFragmentManager, defaultDate) {
                    _, year, month, dayOfMonth ->
                val calendar = Calendar.getInstance()
                // Setting 23:59:59 makes the filter cover the whole chosen day.
                calendar.set(year, month, dayOfMonth, 23, 59, 59)
                alarmGroupDateFilterMillis = calendar.timeInMillis
                alarmGroupDateFilter = format.format(Date(calendar.timeInMillis))

                eventsFragment.reloadAlarms()
            }
        }
    }
}
