package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings

object DiscreetModeSoundUsabilityObserver : (Boolean) -> Unit {

    override fun invoke(value: Boolean) {
        // Only the discreet-mode sound flag changes; the LED flag is kept.
        prdSettings.indicatorSettingsItem.discreetMode.soundEnabled = value
    }
}
