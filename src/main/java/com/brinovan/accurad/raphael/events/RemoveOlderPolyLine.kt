/*
 * Takes a polyline off the map by calling its remove method.
 */
package com.brinovan.accurad.raphael.events

import com.google.android.gms.maps.model.Polyline

fun removeOlderPolyLine(polyLine: Polyline) {
    polyLine.remove()
}
