/*
 * Prepares a battery settings fragment: it attaches an unlock handler, then either shows cached
 * settings at once or blocks input behind a loading view while the data is queried, passing
 * observer registration to the loaded-data handler.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings
import com.brinovan.accurad.raphael.settings.BatterySettingsFragment
import java.lang.ref.WeakReference

class BatterySettingsFragmentSetup : (BatterySettingsFragment) -> Unit {

    override fun invoke(fragment: BatterySettingsFragment) {
        fragment.onWillUnlock(BatterySubSettingsAttachHandler(fragment))

        val registerObservers: () -> Unit = BatteryObserversRegistration(fragment)

        if (!prdSettings.isNeededToQueryBatterySettingsData) {
            fragment.display(prdSettings.batterySettingsItem)
            registerObservers()
            return
        }

        fragment.isInteractive(false).showLoadingView()

        // The query callback holds only a weak reference, so a pending query does not keep the
        // fragment reachable.
        val weakFragment = WeakReference(fragment)

        queryBatterySettingsData(
            fragment.context,
            BatteryDataLoadedHandler(weakFragment, registerObservers))
    }
}
