package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings

object HighDoseRateUnitObserver : (Byte) -> Unit {

    override fun invoke(value: Byte) {
        // Replaces only `second`; the high threshold value in `first` is kept.
        prdSettings.alarmsSettingsItem.doseRate.high = prdSettings.alarmsSettingsItem.doseRate.high.copy(second = value)
    }
}
