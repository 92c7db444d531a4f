/*
 * Unregisters the PRD alarm list receiver from LocalBroadcastManager using the fragment's context.
 */
package com.brinovan.accurad.events

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brinovan.accurad.raphael.events.EventsFragment

object UnregisterPrdAlarmReceivers : (EventsFragment) -> Unit {
    override fun invoke(eventsFragment: EventsFragment) {
        eventsFragment.context?.let {
            // listOfNotNull skips a null observer; only the first destructured component, the
            // receiver, is used.
            listOfNotNull(
                prdAlarmsListItemsLoadedRequestObserver
            ).forEach { (receiver, _) ->
                LocalBroadcastManager.getInstance(it).unregisterReceiver(receiver)
            }
        }
    }
}
