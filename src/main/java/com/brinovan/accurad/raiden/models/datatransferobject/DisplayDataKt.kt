/*
 * Builds a DisplayData from HMI parameters, device behavior and about data. It turns numeric
 * device codes into display labels and turns 0/1 flags into booleans.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

/**
 * aboutData defaults to a fresh AboutData, so callers without about data get the firmware text of
 * a default instance.
 */
fun toDisplayData(hmiParams: HmiParams, behavior: DeviceBehavior, aboutData: AboutData = AboutData()): DisplayData {
    val dataUnit = hmiParams.display.unit
    // With no else branch, this when compiles only while its two cases cover every DoseMeasureUnit
    // value.
    val unit = when (dataUnit) {
        DoseMeasureUnit.ROENTGEN -> "rem"
        DoseMeasureUnit.SIEVERT -> "Sievert"
    }
    val info = behavior.toInfo()
    val trendInfo = hmiParams.display.showTrend
    val currentLanguage = hmiParams.display.language
    // The search unit is CPS when that flag is set and otherwise the measurement unit. The timeout
    // keeps only the low 16 bits, so an Int form of -1 yields 65535. Dark mode needs both front
    // and side reverse video at 1. Trend code 3 gives Both, 2 gives Search only, and any other
    // code gives an empty string.
    return DisplayData(
        measurementUnit = unit,
        searchUnit = if (hmiParams.display.isSearchUnitInCps) "CPS" else unit,
        isZeroNineModeEnabled = hmiParams.display.isZeroNineModeEnabled,
        shouldSearchAfterAcknowledgementOfAlarm = hmiParams.display.shouldSearchAfterAcknowledgementOfAlarm(),
        shouldSleepDisplay = info.enableTimeoutAutoDisplayOff.toInt() == 1,
        timeOutToTurnOffDisplay = (0x0000FFFF and behavior.display.displayOffTimeout.toInt()),
        shouldDisplayBackLight = info.autoDisplayBackLight.toInt() == 1,
        showTrendCurveWhen = if (trendInfo.toInt() == 3) "Both" else if (trendInfo.toInt() == 2) "Search only" else "",
        language = when (currentLanguage.toInt()) {
            // Unknown language codes, including 0, fall back to English.
            2 -> "Español"
            1 -> "Français"
            3 -> "ニホンゴ"
            4 -> "한국어"
            5 -> "中文简体"
            6 -> "Polski"
            7 -> "\u0639\u064e\u0631\u064e\u0628\u0650\u064a\u0651"
            8 -> "Deutsch"
            else -> "English"
        },
        firmwareVersion = aboutData.softwareVersionText(),
        darkMode = (info.reverseVideoFront.toInt() == 1).and(info.reverseVideoSide.toInt() == 1),
        lockKeys = info.lockKeyboard.toInt() == 1
    )
}
