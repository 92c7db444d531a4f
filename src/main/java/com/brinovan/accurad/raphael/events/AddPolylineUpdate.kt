/*
 * Draws an update's polyline on the map and keeps it, with its session id and time, in the
 * caller's list.
 */
package com.brinovan.accurad.raphael.events

import com.google.android.gms.maps.GoogleMap
import kotlinx.coroutines.withContext

internal suspend fun addPolylineUpdate(localAddedPolyLines: MutableList<PolyLineInfo>, map: GoogleMap, update: MapUpdate) {
    // The map call runs in uiScope's context, and this function suspends until the Polyline is
    // returned.
    val polyLine = withContext(uiScope.coroutineContext) {
        map.addPolyline(update.polylineOptions)
    }
    localAddedPolyLines.add(PolyLineInfo(polyLine, update.sessionId, update.addedOn))
}
