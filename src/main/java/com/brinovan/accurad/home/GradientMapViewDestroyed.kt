/*
 * Undoes what EventsGradientMapLoaded registered when the map view is destroyed. Each kept
 * receiver is unregistered, and the observers-added flag is removed so the next load registers
 * again. The kept observers and the shared references are then cleared.
 */
package com.brinovan.accurad.home

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.brinovan.accurad.raphael.events.EventsGradientMapFragment
import com.brinovan.accurad.shared.writeDebugLog

object GradientMapViewDestroyed : Function1<EventsGradientMapFragment, Unit> {
    override fun invoke(fragment: EventsGradientMapFragment) {
        val context = fragment.context ?: return
        fragment.keptObservers().forEach {
            writeDebugLog("HomeBuilder EventsGradientMapFragment onViewWillDestroy unregisterReceiver")
            // Receivers of this type are unregistered on the context; all others go through
            // LocalBroadcastManager.
            if(it is LocationServiceChangedBroadcastReceiver) { context.unregisterReceiver(it) }
            else LocalBroadcastManager.getInstance(context).unregisterReceiver(it)
        }
        fragment.removeUserInfoValueFor("user.info.key.observers.added")
            .clearObservers()
        locServiceChangedBr = null; locUpdateObserver = null; drObserver = null; uomObserver = null; prdCommObserver = null; gradientMapStoredTime = null; prdClearRequestObserver = null
    }
}
