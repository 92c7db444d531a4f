/*
 * Extends a polyline by converting each Location to a LatLng and appending it after the polyline's
 * existing points.
 */
package com.brinovan.accurad.raphael.events

import android.location.Location

import com.google.android.gms.maps.model.LatLng

internal suspend fun addLocationsToPolyLine(polyLineInfo: PolyLineInfo, locations: List<Location>) {
      with(polyLineInfo) {
        polyLine.points = polyLine.points + locations.map { LatLng(it.latitude, it.longitude) }
      }
    }
