/*
 * Replaces the second component of the shared dose-rate danger pair with the received byte,
 * keeping the first.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings

object DangerDoseRateUnitObserver : (Byte) -> Unit {

    override fun invoke(value: Byte) {
        prdSettings.alarmsSettingsItem.doseRate.danger = prdSettings.alarmsSettingsItem.doseRate.danger.copy(second = value)
    }

}
