package com.brinovan.accurad.settings

import com.brinovan.accurad.models.getPrdSettings

/**
 * Writes the chosen display-off timeout, in seconds, to shared settings.
 */
object TimeOutDisplayObserver : (Int) -> Unit {
    override fun invoke(seconds: Int) {
        getPrdSettings().displaySettingsItem.behavior.setTimeOutToTurnOffDisplay(seconds)
    }
}
