package com.brinovan.accurad.raphael.events

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.GoogleMap

fun animateCameraToBounds(map: GoogleMap, newLatLngBounds: CameraUpdate, cameraUpdate: CameraUpdate?) {

    map.animateCamera(newLatLngBounds)

    // A second animateCamera interrupts the bounds animation started just above.
    cameraUpdate?.let {
        map.animateCamera(it)
    }
}
