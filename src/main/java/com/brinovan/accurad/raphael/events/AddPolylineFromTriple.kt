/*
 * Draws a polyline from the PolylineOptions held first in a triple; the String and Long parts are
 * not read.
 */
package com.brinovan.accurad.raphael.events

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

private suspend fun addPolylineFromTriple(googleMap: GoogleMap,
                                          triple: Triple<PolylineOptions, String, Long>): Polyline {
  return addPolylineTo(googleMap, triple.first)
}
