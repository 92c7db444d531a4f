/*
 * Replaces the first component of the shared dose-rate danger pair with the received float,
 * keeping the second.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings

object DangerDoseRateValueObserver : (Float) -> Unit {

    override fun invoke(value: Float) {
        prdSettings.alarmsSettingsItem.doseRate.danger = prdSettings.alarmsSettingsItem.doseRate.danger.copy(first = value)
    }

}
