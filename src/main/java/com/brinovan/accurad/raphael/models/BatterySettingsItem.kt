/*
 * Pairs a fixed list of option texts with a value text that can be reassigned.
 */
package com.brinovan.accurad.raphael.models

data class BatterySettingsItem(
    val optionTexts: List<String> = emptyList(),
    var valueText: String = ""
)
