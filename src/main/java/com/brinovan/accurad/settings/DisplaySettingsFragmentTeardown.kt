/*
 * Unregisters every observer the display settings fragment has kept from the local broadcast
 * manager. If the fragment has no context, nothing is unregistered.
 */
package com.brinovan.accurad.settings

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.brinovan.accurad.raphael.settings.DisplaySettingsFragment

internal object DisplaySettingsFragmentTeardown : (DisplaySettingsFragment) -> Unit {

	override fun invoke(fragment: DisplaySettingsFragment) {

		val context = fragment.context

		if (context != null) {

			for (observer in fragment.keptObservers()) {

				LocalBroadcastManager.getInstance(context).unregisterReceiver(observer)
			}
		}
	}
}
