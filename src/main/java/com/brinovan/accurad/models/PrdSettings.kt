package com.brinovan.accurad.models

import com.brinovan.accurad.raphael.models.MainSettingsClock
import com.brinovan.accurad.raphael.models.MainSettingsDisplayItem
import com.brinovan.accurad.raphael.models.MainSettingsUnit

/**
 * This is a global instance, replaced as a whole by clearPrdSettings.
 */
var prdSettings: PrdSettings = PrdSettings()

/**
 * Clear the PRD settings on the phone.
 */
fun clearPrdSettings(): Boolean {
    prdSettings = PrdSettings()
    // The result is always true.
    return true
}

/**
 * Sigma string value from sigma double value.
 * @return Sigma value
 */
fun PrdSettings.sigmaValueText() = "%.1f".format(sigmaValue)

/**
 * [MainSettingsDisplayItem] containing PRD settings.
 * @return [MainSettingsDisplayItem] containing PRD settings
 */
fun PrdSettings.toMainSettingsDisplayItem() : MainSettingsDisplayItem {
    return MainSettingsDisplayItem(
        when (unit) {
            // The settings always map to micro units, whatever the dose magnitude.
            PrdSettings.Unit.REM -> MainSettingsUnit.MICRO_REM_PER_HOUR
            PrdSettings.Unit.SV -> MainSettingsUnit.MICRO_SV_PER_HOUR
        },
        when(clock) {
            PrdSettings.Clock.TWELVE_HOUR -> MainSettingsClock.TWELVE_HOUR
            PrdSettings.Clock.TWENTY_FOUR_HOUR -> MainSettingsClock.TWENTY_FOUR_HOUR
        },
        isSigmaEnabled,
        sigmaValueText(),
        isVbsEnabled
    )
}
