/*
 * Suspending extension that passes the location straight to the fragment's
 * configureInitialLocation.
 */
package com.brinovan.accurad.home

import android.location.Location
import com.brinovan.accurad.raphael.events.EventsGradientMapFragment

suspend fun EventsGradientMapFragment.applyInitialLocation(
    location: Location
) {
    this.configureInitialLocation(location)
}
