/*
 * Adds one polyline built from the options to the map and returns the Polyline that addPolyline
 * creates.
 */
package com.brinovan.accurad.raphael.events

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.PolylineOptions

internal suspend fun addPolylineTo(googleMap: GoogleMap, polylineOptions: PolylineOptions) = googleMap.addPolyline(polylineOptions)
