/*
 * Unregisters every observer the Bluetooth settings fragment kept from the local broadcast
 * manager; when the fragment has no context, nothing is unregistered.
 */
package com.brinovan.accurad.settings

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brinovan.accurad.raphael.settings.BluetoothSettingsFragment

class BluetoothSettingsFragmentTeardown : (BluetoothSettingsFragment) -> Unit {

    override fun invoke(fragment: BluetoothSettingsFragment) {
        val context = fragment.context

        context?.let {
            for (observer in fragment.keptObservers())
                LocalBroadcastManager.getInstance(it).unregisterReceiver(observer)
        }
    }
}
