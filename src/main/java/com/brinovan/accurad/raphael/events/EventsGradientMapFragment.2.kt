package com.brinovan.accurad.raphael.events

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import android.provider.Settings.SettingNotFoundException
import android.util.Size

import androidx.core.app.ActivityCompat

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

import java.math.BigInteger
import java.nio.ByteBuffer

import kotlin.math.PI
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.newSingleThreadContext

private const val PERMISSION_REQUEST_CODE = 11235

internal fun neededPermissions(): Array<String> = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

internal fun Context?.areAllNeededPermissionsGranted(): Boolean {
    return isAccessFineLocationGranted()
}

private fun Context?.isAccessCoarseLocationGranted(): Boolean {
    if (this == null) return false
    return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
}

internal fun Context?.isAccessFineLocationGranted(): Boolean {
    if (this == null) return false
    return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
}

internal fun Context?.isLocationEnabled(): Boolean {
    if (this == null) return false
    val locationManager = this.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    return try {
        // From API 26 the GPS or network provider counts; older versions read LOCATION_MODE.
        if (Build.VERSION.SDK_INT >= 26)
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        else
            isGpsEnabled()
    } catch (t: Throwable) {
        false
    }
}

private fun Context?.isGpsEnabled(): Boolean {
    if (this == null) return false
    return try {
        val gpsMode = Settings.Secure.getInt(contentResolver, Settings.Secure.LOCATION_MODE)
        // Only the modes that use the GPS sensor count as enabled
        gpsMode != Settings.Secure.LOCATION_MODE_OFF && (gpsMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY || gpsMode != Settings.Secure.LOCATION_MODE_BATTERY_SAVING && gpsMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
    } catch (e: SettingNotFoundException) {
        false
    }
}

fun getMapDefaultMinZoom() = 8f

fun getMapDefaultZoomLevel(bounds: LatLngBounds? = null, mapDim: Size? = null): Float =
    17.09806f

internal fun getBoundsDistance(topLeftCorner: LatLng, bottomRightCorner: LatLng): Float {
    val cornerA = Location("").apply {
        latitude = topLeftCorner.latitude
        longitude = topLeftCorner.longitude
    }
    val cornerB = Location("").apply {
        latitude = bottomRightCorner.latitude
        longitude = bottomRightCorner.longitude
    }

    return cornerA.distanceTo(cornerB)
}

private const val TILE_SIZE = 256

// Highest zoom level (capped at 21) at which the bounds fit into a map of the given pixel size
fun getBoundsZoomLevel(bounds: LatLngBounds, mapDim: Size): Double {
    val tileSize = Size(TILE_SIZE, TILE_SIZE)

    val northEast = bounds.northeast
    val southWest = bounds.southwest

    val latFraction = (latRad(northEast.latitude) - latRad(southWest.latitude)) / PI
    val lngDiff = northEast.longitude - southWest.longitude
    // A negative difference means the bounds cross the antimeridian. Example: SW 170, NE -170
    // gives -340, so 20, a fraction of 20/360.
    val lngFraction = (if (lngDiff < 0) (lngDiff + 360) else lngDiff) / 360
    val latZoom = zoom(mapDim.height, tileSize.height, latFraction)
    val lngZoom = zoom(mapDim.width, tileSize.width, lngFraction)

    return min(latZoom, min(lngZoom, 21.0))
}

// Mercator projection of the latitude, halved
private fun latRad(lat: Double): Double {
    val sin = sin(lat * PI / 180)
    val radX2: Double = ln((1 + sin) / (1 - sin)) / 2
    // Near the poles the log tends to infinity; clamping to ±PI keeps the halved result within
    // ±PI/2.
    return max(min(radX2, PI), -PI) / 2
}

/**
 * floor(log2(mapPx / worldPx / fraction)). Example: 1024 px, 256 px tile, fraction 0.25 gives 16,
 * so zoom 4. A zero fraction gives infinity, which the cap of 21 then limits.
 */
private fun zoom(mapPx: Int, worldPx: Int, fraction: Double) =
    floor(ln(mapPx.toDouble() / worldPx / fraction) / ln(2.0))

/**
 * Packs addedOn and addedIndex big-endian into 16 bytes read as one signed number, so it sorts by
 * addedOn, then addedIndex. Example: addedOn 1, addedIndex 2 gives 2^64 + 2 =
 * "18446744073709551618". Compare as numbers: decimal strings of different length don't sort as
 * text.
 */
fun EventsGradientMapPointInfo.stringOrder() =
    BigInteger(
        ByteBuffer.allocate(Long.SIZE_BYTES * 2).putLong(this.addedOn).putLong(
            addedIndex.toLong()
        ).array()
    ).toString()

/**
 * A single thread means gradient map jobs never run in parallel.
 */
private val gradientMapProcessorDispatcher =
    newSingleThreadContext("raphael.gradient.map.processor.dispatcher")

internal val gradientMapProcessorScope = CoroutineScope(Job() + gradientMapProcessorDispatcher)

fun getGradientMapScope(): CoroutineScope = gradientMapProcessorScope

internal val uiScope = CoroutineScope(Dispatchers.Main)
