/*
 * Handles a clear request by resetting collectLocationStart and asynchronously removing every
 * polyline older than now. It unregisters each observer the fragment keeps and then nulls the
 * shared top-level observer and time references, including the one held for this observer.
 */
package com.brinovan.accurad.home

import android.content.Context
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brinovan.accurad.raphael.events.EventsGradientMapFragment
import com.brinovan.accurad.raphael.events.gradientMapScope
import com.brinovan.accurad.shared.writeDebugLog
import kotlinx.coroutines.launch

@Suppress("unused")
/**
 * Observes clear requests, removes the drawn polylines and unregisters
 * all observers kept by the fragment
 */
internal class PrdClearSelectedRequestObserver(
        private val fragment: EventsGradientMapFragment,
        private val fragmentContext: Context
    ) : () -> Unit {

    override fun invoke() {
        // Reset time and remove all polylines
        collectLocationStart = null
        // This work is launched on gradientMapScope, so it may run after invoke has already
        // returned.
        gradientMapScope.launch {
            fragment.removeAllPolyLinesOlderThan(System.currentTimeMillis())
            fragment.resetDrawingOfPolyLines()
        }
        // Loop all kept observers and reset also their singleton properties
        fragment.keptObservers().forEach { observer ->
            writeDebugLog(
                    "HomeBuilder EventsGradientMapFragment" +
                            " prdClearSelectedRequestObserver unregisterReceiver"
            )
            // LocationServiceChangedBroadcastReceiver is unregistered through the context; every
            // other kept observer is unregistered through LocalBroadcastManager.
            if(observer is LocationServiceChangedBroadcastReceiver) {
                fragmentContext.unregisterReceiver(observer)
            } else {
                LocalBroadcastManager.getInstance(fragmentContext).
                unregisterReceiver(observer)
            }
        }
        // Removes the "observers added" flag and then clears the fragment's kept observers.
        fragment.removeUserInfoValueFor("user.info.key.observers.added").clearObservers()
        locServiceChangedBr = null
        locUpdateObserver = null
        drObserver = null
        uomObserver = null
        prdCommObserver = null
        gradientMapStoredTime = null
        prdClearRequestObserver = null
    }
}
