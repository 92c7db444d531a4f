/*
 * Replaces the second component of the shared dose danger pair with the received byte, keeping the
 * first.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings

object DangerDoseUnitObserver : (Byte) -> Unit {

    override fun invoke(value: Byte) {
        prdSettings.alarmsSettingsItem.dose.danger = prdSettings.alarmsSettingsItem.dose.danger.copy(second = value)
    }
}
