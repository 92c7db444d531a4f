/*
 * Applies a chosen time format index to the stored date-time settings and rewrites the stored time
 * text into the new format.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.models.getPrdSettings
import com.brinovan.accurad.raphael.settings.MainSettingsFragment

class TimeFormatObserver(private val fragment: MainSettingsFragment) : (Byte) -> Unit {
    /**
     * @param position Time Format selection index.
     */
    override fun invoke(position: Byte) {
        val timePickerItem = getPrdSettings().dateTimeSettingsItem
        val formats = timeFormats(fragment.context)
        // Out-of-range indices, including negative bytes, are ignored and leave the settings
        // untouched.
        if (!formats.indices.contains(position.toInt())) {
            return
        }
        val selectedFormat: String = formats[position.toInt()]
        // Converts the time from the stored timeFormat to the new one, so it must run before that
        // format is overwritten below.
        val formattedTime: String = dateTimeSettingsFormatter().reformatTimeText(
                fragment.context,
                timePickerItem.time,
                timePickerItem.timeFormat,
                formats[position.toInt()])

        getPrdSettings().dateTimeSettingsItem.timeFormat = selectedFormat
        getPrdSettings().dateTimeSettingsItem.time = formattedTime
    }
}
