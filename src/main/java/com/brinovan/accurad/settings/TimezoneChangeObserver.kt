/*
 * Shows the display text of the PrdTimezone picked by index in the fragment's timezone field.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raiden.models.datatransferobject.PrdTimezone
import com.brinovan.accurad.raiden.models.datatransferobject.toDisplayText
import com.brinovan.accurad.raphael.settings.DateTimeSettingsFragment

private class TimezoneChangeObserver(private val fragment: DateTimeSettingsFragment): (Int) -> Unit {
    override fun invoke(selectedItemIndex: Int) {
        // The index is checked against the enum's size, so -1 or any index past the last zone is
        // ignored.
        if ((0 until PrdTimezone.values().size).contains(selectedItemIndex)) {
            fragment.updateTimezone(PrdTimezone.values()[selectedItemIndex].toDisplayText())
        }
    }
}
