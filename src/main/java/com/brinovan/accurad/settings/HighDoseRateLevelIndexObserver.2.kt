package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings

object HighDoseRateLevelIndexObserver : (Int) -> Unit {


    override fun invoke(value: Int) {
        // Stored unchecked, the same way as the danger index.
        prdSettings.alarmsSettingsItem.zeroNineMode.indexOfHigh = value
    }

}
