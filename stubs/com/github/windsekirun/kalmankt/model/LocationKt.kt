// Stand-in for KalmanKt's LocationKt (com.github.windsekirun:kalmankt, not served by a registry):
// the data holder of a location that the app turns into an android.location.Location.
package com.github.windsekirun.kalmankt.model

data class LocationKt(
    val latitude: Double,
    val longitude: Double,
    val altitude: Double = 0.0,
    val bearing: Double = 0.0,
    val speed: Double = 0.0,
    val accuracy: Double = 0.0,
    val timestamp: Long = 0
)
