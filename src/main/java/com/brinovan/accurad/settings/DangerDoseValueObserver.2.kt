package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings

object DangerDoseValueObserver : (Float) -> Unit {

    override fun invoke(value: Float) {
        // Replaces only `first`; the stored unit in `second` is kept.
        prdSettings.alarmsSettingsItem.dose.danger = prdSettings.alarmsSettingsItem.dose.danger.copy(first = value)
    }
}
