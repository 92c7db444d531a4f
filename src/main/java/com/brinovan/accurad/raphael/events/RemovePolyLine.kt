/*
 * Removes the given polyline from the map, with the same body as removeOlderPolyLine.
 */
package com.brinovan.accurad.raphael.events

import com.google.android.gms.maps.model.Polyline

fun removePolyLine(polyLine: Polyline) {
    polyLine.remove()
}
