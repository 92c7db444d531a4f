/*
 * Answers yes/no questions about runtime permissions, Bluetooth state and location state. Every
 * check returns false for a null context, and the location checks also return false when querying
 * fails. The Bluetooth checks read the adapter stored by initializeRaiden, so they report false
 * before it has run.
 */
package com.brinovan.accurad.raiden.shared

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.provider.Settings

import androidx.core.app.ActivityCompat

/**
 * Checks in the order fine location, coarse location, Bluetooth, Bluetooth admin and stops at the
 * first one that is not granted.
 */
fun areAllPermissionsGranted(context: Context?) =
        isAccessFineLocationGranted(context) &&
                isAccessCoarseLocationGranted(context) &&
                isBluetoothGranted(context) &&
                isBluetoothAdminGranted(context)

fun isAccessCoarseLocationGranted(context: Context?): Boolean {
    // The return inside let leaves the whole function, so the final false is reached only when
    // context is null.
    context?.let { ctx ->
        return ActivityCompat.checkSelfPermission(ctx, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }
    return false
}

fun isAccessFineLocationGranted(context: Context?): Boolean {
    context?.let { ctx ->
        return ActivityCompat.checkSelfPermission(ctx, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }
    return false
}

fun isBluetoothGranted(context: Context?): Boolean {
    context?.let { ctx ->
        return ActivityCompat.checkSelfPermission(ctx, android.Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED
    }
    return false
}

fun isBluetoothAdminGranted(context: Context?): Boolean {
    context?.let { ctx ->
        return ActivityCompat.checkSelfPermission(ctx, android.Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED
    }
    return false
}

fun isAllowedToUseBluetooth() = bluetoothAdapter()?.isEnabled ?: false

/**
 * Requires both the enabled flag and an adapter state of STATE_ON, so an adapter that is still
 * turning on counts as off.
 */
fun isBluetoothTurnedOn() = isAllowedToUseBluetooth() && bluetoothAdapter()?.state == BluetoothAdapter.STATE_ON

fun isLocationEnabled(context: Context?): Boolean {
    context?.let { ctx ->
        val locationManager = ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return try {
            // Settings.Secure.LOCATION_MODE is deprecated in API 28
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            } else {
                isGpsEnabled(ctx)
            }
        } catch (throwable: Throwable) {
            false
        }
    }
    return false
}

/*checks if GPS Receiver is turned on*/
@Suppress("DEPRECATION")
fun isGpsEnabled(context: Context?): Boolean {
    context?.let { ctx ->
        return try {
            val locationMode = Settings.Secure.getInt(ctx.contentResolver, Settings.Secure.LOCATION_MODE)

            // Only the sensors-only and high-accuracy modes count as GPS on; battery-saving mode,
            // which uses no GPS, and any unknown value give false.
            when (locationMode) {
                Settings.Secure.LOCATION_MODE_OFF -> {
                    false
                }
                Settings.Secure.LOCATION_MODE_BATTERY_SAVING -> {
                    false
                }

                Settings.Secure.LOCATION_MODE_SENSORS_ONLY,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY -> true
                else -> false
            }
        } catch (e: Settings.SettingNotFoundException) {
            // A missing setting is treated as GPS off.
            return false
        }
    }
    return false
}
