/*
 * Two observers of the VBS boolean. One forwards usability to the alarms fragment view, and the
 * other stores the enabled flag in shared settings.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.AlarmsSettingsFragment
import com.brinovan.accurad.models.getPrdSettings

class AlarmsVbsUsabilityObserver(private val fragment: AlarmsSettingsFragment) : Function1<Boolean, Unit> {

    override fun invoke(usable: Boolean) {
        fragment.updateVbsUsability(usable)
    }

}

object VbsUsabilityObserver : (Boolean) -> Unit {
    override fun invoke(vbsEnabled: Boolean) {
        getPrdSettings().alarmsSettingsItem.isVbsEnabled = vbsEnabled
    }
}
