/*
 * Unregisters every observer the battery settings fragment kept from the local broadcast manager;
 * when the fragment has no context, nothing is unregistered.
 */
package com.brinovan.accurad.settings

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brinovan.accurad.raphael.settings.BatterySettingsFragment

class BatterySettingsFragmentTeardown : (BatterySettingsFragment) -> Unit {

    override fun invoke(fragment: BatterySettingsFragment) {
        val context = fragment.context

        context?.let {
            for (observer in fragment.keptObservers())
                LocalBroadcastManager.getInstance(it).unregisterReceiver(observer)
        }
    }
}
