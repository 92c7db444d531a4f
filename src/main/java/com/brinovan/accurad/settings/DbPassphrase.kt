/*
 * Supplies the database passphrase, kept in the app-data preferences and created there the first
 * time it is read.
 */
package com.brinovan.accurad.settings

import android.content.Context
import android.util.Base64
import com.brinovan.accurad.shared.Security
import javax.crypto.KeyGenerator

internal const val APP_DATA_PREFERENCES = "AppData.Preferences"

private const val PREF_APP_DATA_DB_PASSPHRASE = "AppData.Preferences.Db.Passphrase"

// Generates and stores a random 256-bit passphrase on first use
fun getDbPassphrase(context: Context): String {
    val sharedPreferences = Security.getSharedPreferences(context, APP_DATA_PREFERENCES)
    // A missing and an empty stored value both count as none, so either one leads to a new
    // passphrase.
    var passphrase = sharedPreferences.getString(PREF_APP_DATA_DB_PASSPHRASE, null) ?: ""
    if (passphrase.isEmpty()) {
        val keygen = KeyGenerator.getInstance("AES")
        keygen.init(256)
        val secretKey = keygen.generateKey()
        // NO_WRAP keeps the 32 key bytes as one line of 44 Base64 characters.
        passphrase = Base64.encodeToString(secretKey.encoded, Base64.NO_WRAP)
        sharedPreferences.edit().putString(PREF_APP_DATA_DB_PASSPHRASE, passphrase).apply()
    }
    return passphrase
}
