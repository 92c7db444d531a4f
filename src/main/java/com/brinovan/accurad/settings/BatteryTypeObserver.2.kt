package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings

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
