/*
 * Carries display settings as ready-to-show text and flags. toDisplayData fills it from device
 * parameters, and every field defaults to an empty string, false or zero.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class DisplayData(
    val measurementUnit: String = "",
    val searchUnit: String = "",
    val isZeroNineModeEnabled: Boolean = false,
    val shouldSearchAfterAcknowledgementOfAlarm: Boolean = false,
    val shouldSleepDisplay: Boolean = false,
    val timeOutToTurnOffDisplay: Int = 0,
    val shouldDisplayBackLight: Boolean = false,
    val showTrendCurveWhen: String = "",
    val language: String = "",
    val firmwareVersion: String = "",
    val darkMode: Boolean = false,
    val lockKeys: Boolean = false
)
