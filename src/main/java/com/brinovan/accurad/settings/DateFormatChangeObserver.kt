/*
 * Applies a date format chosen by index. When the fragment has a current settings item, the new
 * format is stored and the shown date text is rewritten from the old format to the new one.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.DateTimeSettingsFragment

private class DateFormatChangeObserver(private val fragment: DateTimeSettingsFragment): (Byte) -> Unit {
    override fun invoke(selectedItemId: Byte) {
        fragment.updatedDateTimeSettingsItem()?.also {
            val values: List<String> = dateFormats(fragment.context)
            // Byte ids may be negative; an id such as -1, or 3 when there are three formats, is
            // ignored.
            if ((0 until values.size).contains(selectedItemId.toInt())) {
                fragment.updateDateFormat(values[selectedItemId.toInt()])
                    .updateDate(fragment.formatter().reformatDateText(
                        fragment.context,
                        it.date,
                        it.dateFormat,
                        values[selectedItemId.toInt()]
                    ))
            }
        }
    }

}
