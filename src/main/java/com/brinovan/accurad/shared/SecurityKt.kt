/*
 * Keystore provider name and process-wide cache of encrypted preferences by name.
 */
@file:JvmName("SecurityKt")

package com.brinovan.accurad.shared

import android.content.SharedPreferences

internal const val ANDROID_KEYSTORE_NAME = "AndroidKeyStore"

internal val sharePrefInstances = mutableMapOf<String, SharedPreferences>()
