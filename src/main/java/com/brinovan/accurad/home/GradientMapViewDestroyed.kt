package com.brinovan.accurad.home

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.brinovan.accurad.raphael.events.EventsGradientMapFragment
import com.brinovan.accurad.shared.writeDebugLog

object GradientMapViewDestroyed : Function1<EventsGradientMapFragment, Unit> {
    override fun invoke(p1: EventsGradientMapFragment) {
        val contextContext = p1.context ?: return
        p1.keptObservers().forEach {
            writeDebugLog("HomeBuilder EventsGradientMapFragment onViewWillDestroy unregisterReceiver")
            // The location receiver went through Context.registerReceiver, so it must be
            // unregistered the same way. All other kept receivers are local broadcasts.
            if(it is LocationServiceChangedBroadcastReceiver) { contextContext.unregisterReceiver(it) }
            else LocalBroadcastManager.getInstance(contextContext).unregisterReceiver(it)
        }
        // Clearing the flag lets the next map load register the receivers again.
        p1.removeUserInfoValueFor("user.info.key.observers.added")
            .clearObservers()
        locServiceChangedBr = null; locUpdateObserver = null; drObserver = null; uomObserver = null; prdCommObserver = null; gradientMapStoredTime = null; prdClearRequestObserver = null
    }
}
