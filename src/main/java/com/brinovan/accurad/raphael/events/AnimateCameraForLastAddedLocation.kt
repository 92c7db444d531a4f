/*
 * Starts an animated camera move on the map, using whatever update the caller built.
 */
package com.brinovan.accurad.raphael.events

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.GoogleMap

fun animateCameraForLastAddedLocation(map: GoogleMap, cameraUpdate: CameraUpdate) {
    map.animateCamera(cameraUpdate)
}
