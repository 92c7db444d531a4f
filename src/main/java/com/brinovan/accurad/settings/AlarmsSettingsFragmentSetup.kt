/*
 * Prepares an alarms settings fragment. It registers the unlock callback, then either shows the
 * settings already held in shared settings or disables interaction and queries them first, handing
 * observer registration to the query result handler.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings
import com.brinovan.accurad.raphael.settings.AlarmsSettingsFragment
import java.lang.ref.WeakReference

object AlarmsSettingsFragmentSetup : Function1<AlarmsSettingsFragment, Unit> {

    override fun invoke(fragment: AlarmsSettingsFragment) {
        with(fragment) {
            // Handle attempt to edit data.
            onWillUnlock(AlarmsSubSettingsCallback(this))

            // Created before the branch so the same callback is either run now or passed to the
            // handler.
            val registerObservers = RegisterObservers(this)

            if (!prdSettings.isNeededToQueryAlarmsSettingsData) {
                display(prdSettings.alarmsSettingsItem)
                        .updateVbsAndLowDoseRateUsability(
                                prdSettings.alarmsSettingsItem.isSigmaEnabled
                        )
                registerObservers()
            } else {
                isInteractive(false).showLoadingView()
                val newFragmentRef = WeakReference(this)
                queryAlarmsSettingsData(
                        AlarmsDataQueryResultHandler(newFragmentRef, registerObservers)
                )
            }
        }
    }

}
