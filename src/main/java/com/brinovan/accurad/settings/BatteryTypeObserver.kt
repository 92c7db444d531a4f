package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.BatterySettingsFragment
import com.brinovan.accurad.models.prdSettings

/**
 * When the battery type changes, update the battery type text on the UI.
 */
class BatterySettingsBatteryTypeObserver(private val fragment: BatterySettingsFragment) : (Byte) -> Unit {

    /**
     * The byte is passed through unchanged as the index of the option to show.
     */
    override fun invoke(batteryTypeChipIndex: Byte) {
        // Update UI display of battery type.
        fragment.updateBatteryTypeValueTextWithOptionAt(batteryTypeChipIndex.toInt())
    }
}

internal object BatteryTypeObserver : (Byte) -> Unit {
    override fun invoke(batteryType: Byte) {
        // Battery type codes, in the same order as the option texts.
        val supportedOptions = listOf<Byte>(
            0,
            1,
            2
        )

        // Unknown codes leave the displayed battery type unchanged.
        if (batteryType !in supportedOptions) {
            return
        }

        val typeIndex = supportedOptions.indexOf(batteryType)

        // Guards against fewer option texts than codes; code 2 needs three texts.
        if (typeIndex in prdSettings.batterySettingsItem.optionTexts.indices) {
            prdSettings.batterySettingsItem.valueText =
                prdSettings.batterySettingsItem.optionTexts[typeIndex]
        }
    }
}
