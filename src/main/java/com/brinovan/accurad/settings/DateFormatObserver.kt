/*
 * Applies a chosen date-format index. An out-of-range index is ignored. Otherwise the stored date
 * text is reformatted from the old format into the new one, and both values are saved.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings
import com.brinovan.accurad.raphael.settings.MainSettingsFragment

internal class DateFormatObserver(private val fragment: MainSettingsFragment) : (Byte) -> Unit {

    override fun invoke(value: Byte) {
        val dateTimeSettings = prdSettings.dateTimeSettingsItem
        val dateFormats = dateFormats(fragment.context)

        // This check guards the list lookup below. For example, an index of 3 with two formats
        // returns without any change.
        if (value !in dateFormats.indices) {
            return
        } else {
            val dateFormattingHelper = dateTimeSettingsFormatter()
            // The old format is read before persisting so that the current date text can be parsed
            // in its original format.
            val oldFormat = dateTimeSettings.dateFormat
            val newFormat = dateFormats[value.toInt()]
            // set the new date text using the new format
            val newDateText = dateFormattingHelper.reformatDateText(fragment.context, dateTimeSettings.date, oldFormat, newFormat)
            // Persist changes
            prdSettings.dateTimeSettingsItem.dateFormat = newFormat
            prdSettings.dateTimeSettingsItem.date = newDateText
        }
    }
}
