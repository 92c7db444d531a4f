@file:JvmName("DateTimeSettingsFragmentKt")

package com.brinovan.accurad.raphael.settings

import android.content.Context
import java.util.Date
import java.util.TimeZone

/**
 * Treats every selection as 24-hour; the owner sets the real validator.
 */
internal fun defaultDateTimeSettingsValidator(): DateTimeSettingsValidator =
    object : DateTimeSettingsValidator {
        override fun is24HourFormat(context: Context?, selected: String, options: List<String>): Boolean = true
    }

/**
 * Formats nothing: texts to reformat come back unchanged and new texts are empty. The owner sets
 * the real formatter.
 */
internal fun defaultDateTimeSettingsFormatter(): DateTimeSettingsFormatter =
    object : DateTimeSettingsFormatter {
        override fun reformatDateText(context: Context?, dateText: String, oldFormat: String, newFormat: String) = dateText

        override fun reformatTimeText(context: Context?, timeText: String, oldFormat: String, newFormat: String) = timeText

        override fun toDateText(context: Context?, year: Int, month: Int, dayOfMonth: Int, format: String, timeZone: TimeZone?) = ""

        override fun toDateText(context: Context?, date: Date, format: String, timeZone: TimeZone?) = ""

        override fun toTimeText(context: Context?, hour: Int, minute: Int, format: String) = ""

        override fun toTimeText(context: Context?, date: Date, format: String) = ""

        override fun toTimezoneText(context: Context?, offset: Int, displayOffset: Int) = ""
    }
