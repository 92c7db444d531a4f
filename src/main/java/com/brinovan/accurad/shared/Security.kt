package com.brinovan.accurad.shared

import android.content.Context
import android.content.SharedPreferences

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import java.security.KeyStore

class Security {

	companion object {

		// Reuses the default master key when it already exists in the keystore
		fun getMasterKey(context: Context): MasterKey {
			// Loading with null initialises the Android keystore, which takes no stream or
			// password.
			val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE_NAME)
			keyStore.load(null)
			return if (keyStore.containsAlias(MasterKey.DEFAULT_MASTER_KEY_ALIAS) == false) {
				// Creates an AES256-GCM key under the default alias.
				MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
			} else {
				// The builder reuses the key already stored under the alias.
				MasterKey.Builder(context, MasterKey.DEFAULT_MASTER_KEY_ALIAS).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
			}
		}

		/**
		 * Instances are cached per name, so later calls skip the key lookup and the creation.
		 */
		@Synchronized
		fun getSharedPreferences(context: Context, name: String): SharedPreferences {
			sharePrefInstances[name]?.let {
				return it
			}

			val masterKey = getMasterKey(context)
			// Creates the encrypted preferences; a failure is passed on to the caller
			val preferences = EncryptedSharedPreferences.create(
				context,
				name,
				masterKey,
				EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
				EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
			)

			sharePrefInstances[name] = preferences
			return preferences
		}
	}
}
