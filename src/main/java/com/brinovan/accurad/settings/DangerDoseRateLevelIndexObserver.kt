/*
 * Writes each received Int directly into the shared alarm settings' zeroNineMode danger index.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings

object DangerDoseRateLevelIndexObserver : (Int) -> Unit {

    override fun invoke(value: Int) {
        prdSettings.alarmsSettingsItem.zeroNineMode.indexOfDanger = value
    }
}
