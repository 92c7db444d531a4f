/*
 * Prepares a Bluetooth settings fragment: when cached data suffices, it displays the data and
 * registers observers at once. Otherwise, it disables input, shows a loading view and queries the
 * data, leaving display and registration to the result handler.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings
import com.brinovan.accurad.raphael.settings.BluetoothSettingsFragment
import java.lang.ref.WeakReference

class BluetoothSettingsFragmentSetup : (BluetoothSettingsFragment) -> Unit {

    override fun invoke(fragment: BluetoothSettingsFragment) {
        val registerObservers = BluetoothObserversRegistration

        if(!prdSettings.isNeededToQueryBluetoothSettingsData) {
            fragment.display(prdSettings.bluetoothSettingsItem)
            registerObservers()
            return
        }

        fragment.isInteractive(false).showLoadingView()

        val weakFragment = WeakReference(fragment)

        queryBluetoothSettingsData(
            fragment.context,
            BluetoothQueryResultHandler(weakFragment, registerObservers))
    }
}
