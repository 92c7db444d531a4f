package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.IndicatorsSettingsFragment
import com.brinovan.accurad.models.prdSettings

/**
 * The [IndicatorsHeadphoneVolumeObserver] is a [Function1] with [Int] as argument that updates the UI when
 * the [Int] state changes.
 *
 * @property fragment an instance of [IndicatorsSettingsFragment] used to perform the UI update.
 *
 * @see Function1
 * @see IndicatorsSettingsFragment
 */
internal class IndicatorsHeadphoneVolumeObserver(private val fragment: IndicatorsSettingsFragment) : (Int) -> Unit {

    /**
     * The volume is forwarded as received; no range check or clamping happens here, so any Int
     * reaches the fragment.
     */
    override fun invoke(headphoneVolumeValue: Int) {
        fragment.updateHeadphoneVolume(headphoneVolumeValue)
    }
}

object HeadphoneVolumeObserver : (Int) -> Unit {

    override fun invoke(value: Int) {
        // The volume is stored as given; no range is enforced here.
        prdSettings.indicatorSettingsItem.headphone.volume = value
    }
}
