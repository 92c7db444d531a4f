/*
 * Screens Android location fixes and either rejects them or returns a smoothed position. A fix is
 * rejected if it is too old, has negative or too-coarse accuracy, or lies too far from the
 * filter's estimate; otherwise the estimate is returned. The last speed, the run start time and
 * the filter instance persist between calls. Elapsed times fed to the filter are measured from the
 * start time set by seLocationUpdateStartTimeInMillis, or from boot if it was never set.
 */
package com.brinovan.accurad.shared

import android.location.Location
import android.os.SystemClock

private var currentSpeed = 0.0f // meters/second
private var runStartTimeInMillis = 0L
private var kalmanFilter = KalmanLatLong(3.0f)

fun isHighQualityLocation(
    location: Location,
    desiredAge: Long = 10000,
    desiredAccuracy: Float = 30f, // meters
    desiredDefaultSpeed: Float = 3f, // meters/second, about 6.7 mi/hour
    desiredKalmanFilterMalGPSThreshold: Float = 60f // meters
): Pair<Boolean, Location> {
    // Age in milliseconds on the boot clock; a fix stamped 12,000 ms ago exceeds the 10,000
    // default and is rejected.
    val locationAge = getLocationAgeFor(location);
    if (locationAge > desiredAge) {
        // Every rejection returns a copy of the raw fix with false.
        return Pair(false, Location(location))
    }

    if (location.accuracy < 0f) {
        return Pair(false, Location(location))
    }

    // accuracy in meters
    if (location.accuracy > desiredAccuracy) {
        return Pair(false, Location(location))
    }

    var predictSpeed: Float = currentSpeed

    // With zero speed (first call, or a stationary last fix) the filter gets the default speed
    // instead.
    if (currentSpeed == 0.0f) {
        predictSpeed = desiredDefaultSpeed
    }

    // Nanoseconds become milliseconds; with start 5,000 and a fix at 7,500, runTimeInMillis is
    // 2,500.
    val TimeStamp: Long = location.elapsedRealtimeNanos / 1000000
    val runTimeInMillis = TimeStamp - runStartTimeInMillis
    kalmanFilter.Process(
        location.latitude,
        location.longitude,
        location.accuracy,
        runTimeInMillis,
        predictSpeed
    )

    val predictedLocation: Location = Location(location)
    predictedLocation.longitude = kalmanFilter.get_lng()
    predictedLocation.latitude = kalmanFilter.get_lat()
    val predictDistance: Float = predictedLocation.distanceTo(location)
    // The distance is from the raw fix to the filtered estimate.
    if (predictDistance > desiredKalmanFilterMalGPSThreshold) {
        kalmanFilter.consecutiveRejectCount++

        // too many rejections in a row: start over with a fresh filter
        if (kalmanFilter.consecutiveRejectCount > 3) {
            // The fourth consecutive rejection replaces the filter with a new instance.
            kalmanFilter = KalmanLatLong(3.0f)
        }
        return Pair(false, Location(location))
    } else {
        kalmanFilter.consecutiveRejectCount = 0
    }

    // Speed is only taken from fixes that were accepted.
    currentSpeed = location.speed

    return Pair(true, predictedLocation)
}

fun seLocationUpdateStartTimeInMillis(newTime: Long) {
    runStartTimeInMillis = newTime;
}

private fun getLocationAgeFor(location: Location): Long {
    val locationAge: Long
    val currentTimeInMilli: Long = SystemClock.elapsedRealtimeNanos() / 1000000
    val locationTimeInMilli: Long = location.elapsedRealtimeNanos / 1000000
    locationAge = currentTimeInMilli - locationTimeInMilli

    return locationAge
}
