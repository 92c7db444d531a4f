/*
 * Immutable settings snapshot; defaults are MICRO_REM_PER_HOUR, TWELVE_HOUR, both flags on and
 * empty sigma text.
 */
package com.brinovan.accurad.raphael.models

data class MainSettingsDisplayItem(
    val unit: MainSettingsUnit = MainSettingsUnit.MICRO_REM_PER_HOUR,
    val clock: MainSettingsClock = MainSettingsClock.TWELVE_HOUR,
    val isSigmaEnabled: Boolean = true,
    val sigmaValueText: String = "",
    val isVBSEnabled: Boolean = true
)
