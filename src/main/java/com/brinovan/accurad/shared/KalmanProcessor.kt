/*
 * Converts a kalmankt LocationKt into an Android Location under provider "Kalman", copying
 * position, altitude, bearing, speed, accuracy and timestamp.
 */
package com.brinovan.accurad.shared

import android.location.Location
import com.github.windsekirun.kalmankt.model.LocationKt

fun LocationKt.toLocation(): Location {
    val location = Location("Kalman")

    location.latitude = this.latitude
    location.longitude = this.longitude
    location.altitude = this.altitude
    // Bearing, speed and accuracy are narrowed to Float.
    location.bearing = this.bearing.toFloat()
    location.speed = this.speed.toFloat()
    location.accuracy = this.accuracy.toFloat()
    location.time = this.timestamp

    return location
}
