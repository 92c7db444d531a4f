/*
 * Resets the fragment's map camera for its last added location.
 */
package com.brinovan.accurad.raphael.events

private suspend fun EventsGradientMapFragment.resetCameraOnViewCreated() {
    resetMapCameraForLastAddedLocation()
  }
