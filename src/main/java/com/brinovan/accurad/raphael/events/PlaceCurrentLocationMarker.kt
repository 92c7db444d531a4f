package com.brinovan.accurad.raphael.events

import android.location.Location

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.brinovan.accurad.raphael.R

import kotlinx.coroutines.launch

private suspend fun EventsGradientMapFragment.placeCurrentLocationMarker(
      location: Location,
      googleMap: GoogleMap) {
    val currentLatLng = LatLng(
        location.latitude, location.longitude)
    // An anchor of 0.5 centres the icon on the location.
    val markerOptions = MarkerOptions()
        .position(currentLatLng)
        .anchor(0.5f, 0.5f)
        .icon(BitmapDescriptorFactory.fromResource(R.drawable.current_location_icon))
    val cameraUpdate = CameraUpdateFactory.newLatLngZoom(currentLatLng,
                                                         getMapDefaultZoomLevel())
    uiScope.launch {
      // Removing the old marker first keeps only one current-location marker on the map.
      lastRetrievedLocationMarker?.remove()
      lastRetrievedLocationMarker = googleMap.addMarker(markerOptions)
      // The camera is moved on the fragment's own map, not the one passed in
      this@placeCurrentLocationMarker.googleMap?.animateCamera(cameraUpdate)
    }
  }
