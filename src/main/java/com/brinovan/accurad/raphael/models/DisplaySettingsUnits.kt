/*
 * Bundles the measurement and search unit selections with a mutable mode flag that starts off.
 */
package com.brinovan.accurad.raphael.models

data class DisplaySettingsUnits(
    val measurementUnit: SelectionItem = SelectionItem(),
    val searchUnit: SelectionItem = SelectionItem(),
    var isZeroNineModeEnabled: Boolean = false
)
