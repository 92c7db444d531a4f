/*
 * Resets the stored alarm group filter and reloads alarms; a fragment without a context is left
 * untouched.
 */
package com.brinovan.accurad.events

import com.brinovan.accurad.raphael.events.EventsFragment

object ResetAlarmGroupFilter : (EventsFragment) -> Unit {
    override fun invoke(eventsFragment: EventsFragment) {
        eventsFragment.context?.let {
            resetAlarmGroupFilter(it)
            eventsFragment.reloadAlarms()
        }
    }
}
