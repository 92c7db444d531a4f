/*
 * Applies a time format chosen by index. When the fragment has a current item, it stores the
 * format and reformats the shown time text from the old format to the new one.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.DateTimeSettingsFragment

private class TimeFormatChangeObserver(private val fragment: DateTimeSettingsFragment): (Byte) -> Unit {
    override fun invoke(selectedItemId: Byte) {
        fragment.updatedDateTimeSettingsItem()?.also {
            val values: List<String> = timeFormats(fragment.context)
            // Out-of-range ids, such as -1 from a negative Byte, change nothing.
            if ((0 until values.size).contains(selectedItemId.toInt())) {
                fragment.updateTimeFormat(values[selectedItemId.toInt()])
                    .updateTime(fragment.formatter().reformatTimeText(
                        fragment.context,
                        it.time,
                        it.timeFormat,
                        values[selectedItemId.toInt()]
                    ))
            }
        }
    }
}
