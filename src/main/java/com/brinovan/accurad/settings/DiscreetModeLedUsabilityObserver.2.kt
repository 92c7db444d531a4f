package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings

object DiscreetModeLedUsabilityObserver : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        // Only the discreet-mode LED flag changes; the sound flag is kept.
        prdSettings.indicatorSettingsItem.discreetMode.ledEnabled = value
    }
}
