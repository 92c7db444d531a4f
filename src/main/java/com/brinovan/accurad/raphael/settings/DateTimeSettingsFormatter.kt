/*
 * Declares the date and time text operations the settings use. They convert text between format
 * strings, build date or time text from numeric parts or a Date, and produce timezone text from
 * two offsets. Every method accepts a null Context, and only the numeric-parts date method
 * defaults its time zone to null.
 */
package com.brinovan.accurad.raphael.settings

import android.content.Context
import java.util.Date
import java.util.TimeZone

interface DateTimeSettingsFormatter {

	// Public

	fun reformatDateText(context: Context?, dateText: String, oldFormat: String, newFormat: String): String

	fun reformatTimeText(context: Context?, timeText: String, oldFormat: String, newFormat: String): String

	fun toDateText(context: Context?, year: Int, month: Int, dayOfMonth: Int, format: String, timeZone: TimeZone? = null): String

	fun toDateText(context: Context?, date: Date, format: String, timeZone: TimeZone?): String

	fun toTimeText(context: Context?, hour: Int, minute: Int, format: String): String

	fun toTimeText(context: Context?, date: Date, format: String): String

	fun toTimezoneText(context: Context?, offset: Int, displayOffset: Int): String
}
