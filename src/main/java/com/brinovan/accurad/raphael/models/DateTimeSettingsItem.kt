/*
 * Holds one date and time configuration: the chosen date, time and timezone with their formats,
 * next to the lists of options they come from.
 */
package com.brinovan.accurad.raphael.models

/**
 * The chosen values are var so they can change in place, while the option lists are val.
 */
data class DateTimeSettingsItem(
    var date: String = "",
    var dateFormat: String = "",
    var time: String = "",
    var timeFormat: String = "",
    var timezone: String = "",
    val dateFormats: List<String> = listOf<String>(),
    val timeFormats: List<String> = listOf<String>(),
    val timezones: List<String> = listOf<String>()
)
