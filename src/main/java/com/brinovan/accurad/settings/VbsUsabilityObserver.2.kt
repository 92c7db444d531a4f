package com.brinovan.accurad.settings

import com.brinovan.accurad.models.getPrdSettings

/**
 * Passes the VBS toggle straight to the alarm settings.
 */
object VbsUsabilityObserver : (Boolean) -> Unit {
    override fun invoke(vbsEnabled: Boolean) {
        getPrdSettings().alarmsSettingsItem.setVbsEnabled(vbsEnabled)
    }
}
