package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings

object HighDoseRateValueObserver : (Float) -> Unit {

    override fun invoke(value: Float) {
        // Replaces only `first`; the unit in `second` is kept.
        prdSettings.alarmsSettingsItem.doseRate.high = prdSettings.alarmsSettingsItem.doseRate.high.copy(first = value)
    }
}
