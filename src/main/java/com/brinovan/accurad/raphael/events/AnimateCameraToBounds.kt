/*
 * Animates the camera to the given bounds and, only if that animation finishes, applies the
 * optional follow-up update.
 */
package com.brinovan.accurad.raphael.events

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.GoogleMap

fun animateCameraToBounds(map: GoogleMap, newLatLngBounds: CameraUpdate, cameraUpdate: CameraUpdate?) {

    map.animateCamera(newLatLngBounds, object : GoogleMap.CancelableCallback {
        override fun onFinish() {
            // The second animateCamera starts once the bounds animation has finished.
            cameraUpdate?.let {
                map.animateCamera(it)
            }
        }

        // A cancelled bounds animation skips the follow-up update entirely.
        override fun onCancel() {}
    })
}
