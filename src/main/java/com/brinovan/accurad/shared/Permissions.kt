/*
 * Reports whether runtime permissions are held. Each single check compares
 * ActivityCompat.checkSelfPermission for one permission against PERMISSION_GRANTED. The combined
 * checks join areAllPermissionsGranted with the contacts, camera and storage checks through
 * short-circuit &&, so evaluation stops at the first check that fails. Nothing is cached, and
 * every call reads the current grant state.
 */
package com.brinovan.accurad.shared

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import com.brinovan.accurad.raiden.shared.areAllPermissionsGranted

/**
 * Unlike primaryPermissionsGranted, this requires write storage on every API level, so it can be
 * false on Android 10 and above where the primary check passes.
 */
fun completePermissionsGranted(context: Context): Boolean =
    areAllPermissionsGranted(context) &&
        isReadContactsGranted(context) &&
        isCameraPermissionGranted(context) &&
        isReadStorageGranted(context) &&
        isWriteStorageGranted(context)

fun backgroundLocationGranted(context: Context): Boolean =
    isBackgroundLocationGranted(context)

/**
 * Example: on API 29 with the other four checks granted and write storage denied, the SDK test is
 * true, so the result is true.
 */
fun primaryPermissionsGranted(context: Context): Boolean =
    areAllPermissionsGranted(context) &&
        isReadContactsGranted(context) &&
        isCameraPermissionGranted(context) &&
        isReadStorageGranted(context) &&
        // Write access is only required before Android 10
        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || isWriteStorageGranted(context))

fun activityRecognitionPermissionsGranted(context: Context): Boolean =
    ActivityCompat.checkSelfPermission(
        context,
        Manifest.permission.ACTIVITY_RECOGNITION
    ) == PackageManager.PERMISSION_GRANTED

fun isReadContactsGranted(context: Context): Boolean = ActivityCompat.checkSelfPermission(
    context,
    Manifest.permission.READ_CONTACTS
) == PackageManager.PERMISSION_GRANTED

fun isCameraPermissionGranted(context: Context): Boolean = ActivityCompat.checkSelfPermission(
    context,
    Manifest.permission.CAMERA
) == PackageManager.PERMISSION_GRANTED

fun isReadStorageGranted(context: Context): Boolean = ActivityCompat.checkSelfPermission(
    context,
    Manifest.permission.READ_EXTERNAL_STORAGE
) == PackageManager.PERMISSION_GRANTED

fun isWriteStorageGranted(context: Context): Boolean = ActivityCompat.checkSelfPermission(
    context,
    Manifest.permission.WRITE_EXTERNAL_STORAGE
) == PackageManager.PERMISSION_GRANTED

fun isBackgroundLocationGranted(context: Context): Boolean = ActivityCompat.checkSelfPermission(
    context,
    Manifest.permission.ACCESS_BACKGROUND_LOCATION
) == PackageManager.PERMISSION_GRANTED
