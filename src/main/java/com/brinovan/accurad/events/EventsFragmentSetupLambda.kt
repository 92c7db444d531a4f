package com.brinovan.accurad.events

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brinovan.accurad.home.darkModeMapStyleString
import com.brinovan.accurad.raphael.events.EventsFragment
import com.brinovan.accurad.shared.prdAlarmsListItemsLoadedRequestObserver

/**
 * Lambda implementation for events fragment setup.
 * Resets the alarm group filter, registers an observer that resets the filter and reloads
 * alarms when items are loaded, and applies the dark map style once.
 */
object EventsFragmentSetupLambda : (EventsFragment) -> Unit {
    override fun invoke(fragment: EventsFragment) {
        // With no context, the filter reset and receiver registration are skipped.
        fragment.context?.let { ctx ->
            resetAlarmGroupFilter(ctx)
            // Replaces the shared observer; on every load the filter is reset before alarms
            // reload.
            prdAlarmsListItemsLoadedRequestObserver = prdAlarmsListItemsLoadedRequestObserver {
                resetAlarmGroupFilter(ctx)
                fragment.reloadAlarms()
            }
            // mapNotNull skips registration when the observer is null.
            listOf(prdAlarmsListItemsLoadedRequestObserver)
                .mapNotNull { it }
                .forEach { (broadcastReceiver, intentFilter) ->
                    LocalBroadcastManager.getInstance(ctx)
                        .registerReceiver(broadcastReceiver, intentFilter)
                }
        }
        // Stored flag applies the map style once per fragment; a missing or non-Boolean value
        // counts as not set.
        if (fragment.userInfoFor("user.info.key.map.style.already.set") as? Boolean != true) {
            fragment.alarmsMapStyle(darkModeMapStyleString())
            fragment.userInfo("user.info.key.map.style.already.set", true)
        }
    }
}
