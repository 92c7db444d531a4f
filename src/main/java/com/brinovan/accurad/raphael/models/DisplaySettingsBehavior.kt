/*
 * Groups the display behavior settings: search after an alarm is acknowledged, sleep with its
 * timeout, backlight, dark mode, key lock and a trend-curve selection.
 */
package com.brinovan.accurad.raphael.models

/**
 * All flags default to false and the timeout to 0. The showTrendCurveOn reference is val, so it
 * cannot be replaced.
 */
data class DisplaySettingsBehavior(
    var shouldSearchAfterAcknowledgementOfAlarm: Boolean = false,
    var shouldSleepDisplay: Boolean = false,
    var timeOutToTurnOffDisplay: Int = 0,
    var shouldDisplayBackLight: Boolean = false,
    val showTrendCurveOn: SelectionItem = SelectionItem(),
    var darkMode: Boolean = false,
    var lockKeys: Boolean = false
)
