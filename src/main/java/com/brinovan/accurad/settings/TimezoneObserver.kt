/*
 * Stores the display text of the timezone at the chosen index into the date-time settings.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.models.getPrdSettings
import com.brinovan.accurad.raiden.models.datatransferobject.PrdTimezone
import com.brinovan.accurad.raiden.models.datatransferobject.toDisplayText

/**
 * @param position Timezone selection index.
 */
object TimezoneObserver : (Int) -> Unit {
    override fun invoke(position: Int) {
        // An index outside the PrdTimezone values, such as -1, is ignored.
        if (position !in PrdTimezone.values().indices) {
            return
        }

        val zoneName = PrdTimezone.values()[position].toDisplayText()

        getPrdSettings().dateTimeSettingsItem.timezone = zoneName
    }
}
