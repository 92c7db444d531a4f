/*
 * Draws the polyline described by a map update's polylineOptions onto the given map through
 * addPolylineTo.
 */
package com.brinovan.accurad.raphael.events

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Polyline

private suspend fun addPolylineFromMapUpdate(map: GoogleMap, mapUpdate: MapUpdate): Polyline {
  return addPolylineTo(map, mapUpdate.polylineOptions)
}
