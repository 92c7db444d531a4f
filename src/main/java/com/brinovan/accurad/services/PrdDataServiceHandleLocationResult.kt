/*
 * Processes each location fix on an IO coroutine and suspends the caller until that work ends. It
 * keeps recent speeds in the ring speedRecords and averages them, and the average decides between
 * three paths: go idle, go back to the default mode, or handle the fix in the current mode.
 * Outside the default mode, fixes are grouped by geohash in geoHashes and dropped until a cell has
 * been seen often enough or the movement stays in the same or a neighbouring cell. Old cells
 * expire against the time of the connected device's latest measurement. In the default mode, a fix
 * is rejected when its accuracy is far worse than the last accepted fix. Fixes that pass go to
 * updateLocation, while a mode switch stops updates and asks for them to start again instead.
 */
package com.brinovan.accurad.services

import com.fonfon.kgeohash.GeoHash
import com.google.android.gms.location.LocationResult
import com.brinovan.accurad.models.GeoHashCount
import com.brinovan.accurad.models.connectedPrdInfo
import com.brinovan.accurad.raiden.models.datatransferobject.toPrdTimeZone
import com.brinovan.accurad.services.spirview.formatLocation
import com.brinovan.accurad.services.spirview.formatLocationExport
import com.brinovan.accurad.shared.notifyRequestLocationUpdatesStart
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun PrdDataService.handleLocationResult(locationResult: LocationResult) {
    // Runs on Dispatchers.IO, and the join at the end keeps this suspend function from returning
    // before the fix is handled.
    var job = CoroutineScope(Dispatchers.IO).launch {
        val locationResultLocation = locationResult.lastLocation

        // A fix with a latitude or longitude of exactly 0.0 is ignored, so it changes no speed
        // record, geohash or timer.
        if (locationResultLocation.latitude == 0.0 || locationResultLocation.longitude == 0.0) {
            return@launch
        }

        // Used only for log timestamps, which are written in UTC no matter what the device time
        // zone is.
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")

        val speed = locationResultLocation.speed

        // Moves the ring index forward and wraps it to 0 at the last slot, so the newest speed
        // overwrites the oldest; with three slots the index goes 0, 1, 2, 0.
        if (this@handleLocationResult.speedRecordIndex < this@handleLocationResult.speedRecords.size - 1)
            this@handleLocationResult.speedRecordIndex++
        else
            this@handleLocationResult.speedRecordIndex = 0

        this@handleLocationResult.speedRecords[this@handleLocationResult.speedRecordIndex] = speed

        // Divides the sum by 3, not by the list size; for example, speeds 0.3, 0.2 and 0.4 m/s
        // give 0.3.
        val averageSpeed = this@handleLocationResult.speedRecords.sum() / 3

        // The moving threshold is lower outside the default mode, so an average of 0.25 m/s counts
        // as moving there but not in the default mode.
        val isAboveSpeedThreshold = if (this@handleLocationResult.locationServiceMode == LOCATION_SERVICE_DEFAULT_MODE) averageSpeed >= 0.3 else averageSpeed >= 0.2

        // Edits go to this copy; geoHashes is replaced by it in the idle branch and by the
        // filtered copy in the non-default branch below.
        val geoHashesBackup = geoHashes.toMutableMap()

        // Goes idle only in the default mode, after at least 5000 ms of fix time since the last
        // moving fix, and only while the average speed is below the threshold.
        if (locationResultLocation.time-lastActivity >= 1000 * 5  && this@handleLocationResult.locationServiceMode == LOCATION_SERVICE_DEFAULT_MODE && !isAboveSpeedThreshold) {
            var geohashIdle = GeoHash(locationResultLocation.latitude, locationResultLocation.longitude, 10)

            val geoHashCurrent = geohashIdle.toString()

            // Seeds the current precision-10 cell with a count of 3, the same as the default
            // minimum match count, so this place already counts as known after the switch.
            if (geoHashesBackup[geoHashCurrent] == null) {
                geoHashesBackup[geoHashCurrent] = GeoHashCount(geohashIdle.toString(), 3, geohashIdle, locationResultLocation, locationResultLocation.time)
                geoHashes = geoHashesBackup
            }

            val currLatitude = locationResultLocation.latitude.formatLocation()
            val currLongitude = locationResultLocation.longitude.formatLocation()
            // In this log the distance field is always 0, and speed and average speed are held in
            // the variables named initLongitude and initLongtitude.
            val initLatitude = 0f.formatLocationExport()
            val initLongitude = speed.formatLocationExport()
            val initLongtitude = averageSpeed.formatLocationExport()
            val mode = this@handleLocationResult.locationServiceMode.toLocationServiceModeStr()
            log("locationCallback location=($currLatitude,$currLongitude), distance=$initLatitude, speed=$initLongitude, avgSpeed=$initLongtitude, mode=$mode, locTimestamp=${format.format(Date(locationResultLocation.time))}")
            log("locationCallback switch to ${105.toLocationServiceModeStr()}")
            // Stops the current updates and asks for them to start again; returning here means
            // this fix never reaches updateLocation.
            this@handleLocationResult.stopLocationUpdatesJob()
            notifyRequestLocationUpdatesStart(this@handleLocationResult.applicationContext)
            return@launch
        } else if (isAboveSpeedThreshold) {
            // Each moving fix resets the idle timer that the first branch checks.
            lastActivity = locationResultLocation.time

            // Moving while outside the default mode switches back to the default mode, and the fix
            // is again not passed on.
            if (this@handleLocationResult.locationServiceMode != LOCATION_SERVICE_DEFAULT_MODE) {
                val currLatitude = locationResultLocation.latitude.formatLocation()
                val currLongitude = locationResultLocation.longitude.formatLocation()
                val initLatitude = 0f.formatLocationExport()
                val initLongitude = speed.formatLocationExport()
                val initLongtitude = averageSpeed.formatLocationExport()
                val mode = this@handleLocationResult.locationServiceMode.toLocationServiceModeStr()
                log("locationCallback location=($currLatitude,$currLongitude), distance=$initLatitude, speed=$initLongitude, avgSpeed=$initLongtitude, mode=$mode, locTimestamp=${format.format(Date(locationResultLocation.time))}")
                log("locationCallback switch to ${LOCATION_SERVICE_DEFAULT_MODE.toLocationServiceModeStr()}")
                this@handleLocationResult.stopLocationUpdatesJob()
                notifyRequestLocationUpdatesStart(this@handleLocationResult.applicationContext)
                return@launch
            }
        }

        if (this@handleLocationResult.locationServiceMode != LOCATION_SERVICE_DEFAULT_MODE) {
            // Each tuning value comes from a debug string setting and falls back to its default
            // when debugUtil is null or the text does not parse.
            val geoHashPrecisionIdle = this@handleLocationResult.debugUtil?.getStringSetting("DebugUtil.Preferences.Location.Service.GeoHash.Precision.Idle")?.toIntOrNull() ?: 10
            val geoHashPrecisionMoving = this@handleLocationResult.debugUtil?.getStringSetting("DebugUtil.Preferences.Location.Service.GeoHash.Precision.Moving")?.toIntOrNull() ?: 6
            val geoHashMatchesMin = this@handleLocationResult.debugUtil?.getStringSetting("DebugUtil.Preferences.Location.Service.GeoHash.Minimum.Match.Count")?.toIntOrNull() ?: 3
            val geoHashMovementSpeed = this@handleLocationResult.debugUtil?.getStringSetting("DebugUtil.Preferences.Location.Service.GeoHash.Movement.Speed")?.toDoubleOrNull() ?: 1.4
            val geoHashExpiration = this@handleLocationResult.debugUtil?.getStringSetting("DebugUtil.Preferences.Location.Service.GeoHash.Expiration")?.toIntOrNull() ?: 1

            // timestamp of the latest measurement of the connected device
            val prdInfo = connectedPrdInfo
            // Expiry is measured from the device's latest measurement time, converted with the
            // device's own time zone, not from the phone's fix time.
            val timestamp = prdInfo.sedPrd15KevMergedMeasurementBattery.sedPrd15Kev.measurement.dateTime.toDate(toPrdTimeZone(prdInfo.hmiParams.dateTime.timezone).timeZone)
            val timestampStr = format.format(timestamp)

            var geohash = GeoHash(locationResultLocation.latitude, locationResultLocation.longitude, geoHashPrecisionIdle)

            //select geovector of how user is moving to compare 
            //values with current seen places
            var latestLocation = geoHashesBackup.entries.maxByOrNull { it.value.lastUpdate }

            var geoHashLastStr: String
            var isSame: Boolean = false
            var isAdjacent: Boolean = false
            var distance = 0f
            var skip = false
            // With no known cells, the fix counts as both same and adjacent, and the distance
            // stays 0.
            if (latestLocation == null) {
                isSame = true
                isAdjacent = true
                geoHashLastStr = ""
            } else {
                val geoHashEntry = latestLocation.value
                var geoHashLast = GeoHash(geoHashEntry.location.latitude, geoHashEntry.location.longitude, geoHashPrecisionIdle)

                // If either fix is moving fast, both hashes use the coarser moving precision (6 by
                // default), so fast movement is compared in larger cells.
                if (speed >= geoHashMovementSpeed || geoHashEntry.location.speed >= geoHashMovementSpeed) {
                    geohash = GeoHash(locationResultLocation.latitude, locationResultLocation.longitude, geoHashPrecisionMoving)
                    geoHashLast = GeoHash(geoHashEntry.location.latitude, geoHashEntry.location.longitude, geoHashPrecisionMoving)
                }

                geoHashLastStr = geoHashLast.toString()
                isSame = geoHashLastStr == geohash.toString()
                isAdjacent = geoHashLast.adjacent.contains(geohash)
                distance = geoHashEntry.location.distanceTo(locationResultLocation)
            }

            val geoHashCurrent = geohash.toString()
            var geoHashCount = geoHashesBackup[geoHashCurrent]

            if (geoHashCount == null) {
                geoHashCount = GeoHashCount(geohash.toString(), 0, geohash, locationResultLocation, locationResultLocation.time)
                geoHashesBackup[geoHashCurrent] = geoHashCount
            }

            // Caps the counter: a cell at 100 drops back to geoHashMatchesMin (3 by default), so
            // it stays above the minimum without growing without bound.
            if (geoHashCount.count < 100)
                geoHashCount.count++
            else
                geoHashCount.count = geoHashMatchesMin

            // The cell's position and time are refreshed on every fix, which makes it the
            // candidate for the next latestLocation.
            geoHashCount.geoHash = geohash
            geoHashCount.location = locationResultLocation
            geoHashCount.lastUpdate = locationResultLocation.time

            // A fast fix is kept when it stays in the same or a neighbouring cell; a slow fix is
            // kept only after its cell reaches the minimum count, so with defaults a new cell is
            // skipped on its first two fixes.
            if (speed >= geoHashMovementSpeed)
               skip = !(isAdjacent || isSame)
            else
                skip = geoHashCount.count < geoHashMatchesMin

            val currLatitude = locationResultLocation.latitude.formatLocation()
            val currLongitude = locationResultLocation.longitude.formatLocation()
            val initLatitude = distance.formatLocationExport()
            val initLongitude = speed.formatLocationExport()
            val initLongtitude = averageSpeed.formatLocationExport()
            val mode = this@handleLocationResult.locationServiceMode.toLocationServiceModeStr()
            log("locationCallback location=($currLatitude,$currLongitude), geoHash=($geoHashCurrent - $geoHashLastStr), count=${geoHashCount.count}, isSame=${isSame}, isAdjacent=${isAdjacent}, skip=${skip}, distance=$initLatitude, speed=$initLongitude, avgSpeed=$initLongtitude, mode=$mode, locTimestamp=${format.format(Date(locationResultLocation.time))}, timestamp=$timestampStr")

            //clearing all old items
            geoHashes = geoHashesBackup.filterNot { timestamp.time - it.value.lastUpdate > geoHashExpiration * 60000L }.toMutableMap()

            // The geohash bookkeeping above is kept even when the fix itself is skipped.
            if (skip)
                return@launch
        } else {
            val initLocation = this@handleLocationResult.prevLocation
            var distance = 0f
            var accuracyDelta = 0f
            // With no earlier accepted fix, both distance and accuracyDelta stay 0, so the first
            // fix is always accepted.
            if (initLocation != null) {
                distance = initLocation.distanceTo(locationResultLocation)

                if (initLocation.hasAccuracy() && locationResultLocation.hasAccuracy() && initLocation.accuracy > 0)
                    accuracyDelta = locationResultLocation.accuracy / initLocation.accuracy
            }

            // Rejects a fix whose accuracy radius is at least 50 times the previous one; for
            // example, 5 m before and 300 m now gives 60, so the fix is dropped.
            if (accuracyDelta >= 50) {
                val currLatitude = locationResultLocation.latitude.formatLocation()
                val currLongitude = locationResultLocation.longitude.formatLocation()
                val initLatitude = distance.formatLocationExport()
                val mode = this@handleLocationResult.locationServiceMode.toLocationServiceModeStr()
                log("locationCallback location=($currLatitude,$currLongitude), distance=$initLatitude, accuracyDelta=$accuracyDelta, mode=$mode, locTimestamp=${format.format(Date(locationResultLocation.time))}")
                return@launch
            }

            // Only accepted fixes become the new reference, so a rejected fix never widens the
            // baseline for the next comparison.
            this@handleLocationResult.prevLocation = locationResultLocation

            val currLatitude = locationResultLocation.latitude.formatLocation()
            val currLongitude = locationResultLocation.longitude.formatLocation()
            val initLatitude = distance.formatLocationExport()
            val initLongitude = speed.formatLocationExport()
            val initLongtitude = averageSpeed.formatLocationExport()
            val mode = this@handleLocationResult.locationServiceMode.toLocationServiceModeStr()
            log("locationCallback location=($currLatitude,$currLongitude), distance=$initLatitude, speed=$initLongitude, avgSpeed=$initLongtitude, mode=$mode, locTimestamp=${format.format(Date(locationResultLocation.time))}")
        }
        // Reached only by fixes that were not skipped, rejected or turned into a mode switch.
        this@handleLocationResult.updateLocation(locationResultLocation)
    }

    job.join()
}
