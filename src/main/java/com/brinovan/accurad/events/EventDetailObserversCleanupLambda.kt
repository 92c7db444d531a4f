/*
 * Unregisters each observer the event detail fragment kept from the local broadcast manager, using
 * the fragment's context.
 */
package com.brinovan.accurad.events

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brinovan.accurad.raphael.events.EventDetailFragment

internal object EventDetailObserversCleanupLambda : (EventDetailFragment) -> Unit {

    override operator fun invoke(eventDetailFragment: EventDetailFragment) {
        // If the fragment has no context, none of the observers are unregistered.
        eventDetailFragment.context?.let { context ->
            for (observer in eventDetailFragment.keptObservers()) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(
                    observer
                )
            }
        }
    }
}
