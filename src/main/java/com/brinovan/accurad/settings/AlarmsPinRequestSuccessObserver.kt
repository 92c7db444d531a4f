/*
 * Receives successful PIN results. Only the alarms settings request id unlocks the fragment, hides
 * its lock button and recomputes the VBS and low dose-rate usability from the stored sigma flag.
 * Any other id is ignored.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings
import com.brinovan.accurad.raphael.settings.AlarmsSettingsFragment

class AlarmsPinRequestSuccessObserver(
    private val fragment: AlarmsSettingsFragment
) : (Int) -> Unit {
    override operator fun invoke(requester: Int) {
        when (requester) {
            // PIN requester id of the alarms sub settings
            PIN_REQUEST_ID_FOR_ALARMS_SETTINGS -> {
                fragment.isLocked(false)
                    .hideLockButton()
                fragment.updateVbsAndLowDoseRateUsability(prdSettings.alarmsSettingsItem.isSigmaEnabled)
            }
        }
    }
}
