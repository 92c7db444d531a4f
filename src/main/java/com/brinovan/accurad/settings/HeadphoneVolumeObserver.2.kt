package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings

object HeadphoneVolumeObserver : (Int) -> Unit {

    override fun invoke(value: Int) {
        // The volume is stored as given; no range is enforced here.
        prdSettings.indicatorSettingsItem.headphone.volume = value
    }
}
