/*
 * Combines units, behavior, language selection and firmware version text into one display-settings
 * value.
 */
package com.brinovan.accurad.raphael.models

/**
 * copy() is shallow, so a copy shares the same mutable behavior object as the original.
 */
data class DisplaySettingsItem(
    val units: DisplaySettingsUnits = DisplaySettingsUnits(),
    val behavior: DisplaySettingsBehavior = DisplaySettingsBehavior(),
    val language: SelectionItem = SelectionItem(),
    val firmwareVersionText: String = ""
)
