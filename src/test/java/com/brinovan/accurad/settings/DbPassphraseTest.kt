/*
 * Checks the database passphrase kept in encrypted preferences: one test reads it twice across a
 * cleared preference cache and scans the raw file for it, and the other corrupts a keyset and
 * expects the open to fail within ten seconds.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.database.startApp
import com.brinovan.accurad.shared.Security
import com.brinovan.accurad.shared.sharePrefInstances
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DbPassphraseTest {
    @Before fun setUp() = startApp()

    @Test
    fun passphraseIsMadeOnceAndKeptInTheEncryptedPreferences() {
        val context = RuntimeEnvironment.getApplication()
        val passphrase = getDbPassphrase(context)
        // The test requires exactly 44 characters, so an empty passphrase fails here before the
        // later comparisons could pass on it.
        assertEquals(44, passphrase.length)

        // A new process reads the same value back through the keystore-protected preferences.
        sharePrefInstances.clear()
        assertEquals(passphrase, getDbPassphrase(context))
        assertEquals(passphrase, Security.getSharedPreferences(context, "AppData.Preferences")
            .getString("AppData.Preferences.Db.Passphrase", null))

        // On disk neither the key name nor the passphrase is in clear.
        val raw = context.getSharedPreferences("AppData.Preferences", 0).all
        assertFalse(raw.keys.any { it.contains("Passphrase") })
        assertFalse(raw.values.any { it.toString().contains(passphrase) })
    }

    @Test
    fun unreadableEncryptedPreferencesFailInsteadOfHanging() {
        val context = RuntimeEnvironment.getApplication()
        // A value that cannot be read as a keyset is put under the entry name that the androidx
        // encrypted preferences use for their own keyset.
        context.getSharedPreferences("Broken.Preferences", 0).edit()
            .putString("__androidx_security_crypto_encrypted_prefs_key_keyset__", "zz").commit()
        var failed = false
        val call = Thread { failed = runCatching { Security.getSharedPreferences(context, "Broken.Preferences") }.isFailure }
        // As a daemon, the thread cannot keep the test JVM alive if the open hangs. join then
        // returns after 10 s with failed still false, and the assertion fails.
        call.isDaemon = true
        call.start()
        call.join(10_000)
        assertEquals(true, failed)
    }
}
