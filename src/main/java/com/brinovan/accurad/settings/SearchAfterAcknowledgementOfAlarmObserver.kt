/*
 * Pairs two handlers for searching after an alarm is acknowledged. One tells the display settings
 * fragment whether that option is usable, and the other writes the flag into the shared display
 * behavior settings.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.DisplaySettingsFragment
import com.brinovan.accurad.models.prdSettings

internal class DisplaySearchAfterAcknowledgementOfAlarmObserver(

	private val fragment: DisplaySettingsFragment

) : (Boolean) -> Unit {

	override fun invoke(usable: Boolean) {

		fragment.updateSearchAfterAcknowledgementOfAlarmUsability(usable)
	}
}

internal object SearchAfterAcknowledgementOfAlarmObserver : (Boolean) ->
Unit
{
    override fun invoke(param: Boolean)
    {
        prdSettings.displaySettingsItem.behavior.shouldSearchAfterAcknowledgementOfAlarm =
            param
    }
}
