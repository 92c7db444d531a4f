/*
 * Reads the map camera's current zoom level as a float.
 */
package com.brinovan.accurad.raphael.events

import com.google.android.gms.maps.GoogleMap

fun cameraZoom(map: GoogleMap): Float = map.cameraPosition.zoom
