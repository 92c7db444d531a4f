/*
 * Pairs two display sleep handlers. One tells the display settings fragment whether the sleep
 * option is usable, and the other writes the sleep flag into the shared display behavior settings.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.DisplaySettingsFragment
import com.brinovan.accurad.models.prdSettings

internal class DisplayShouldSleepDisplayObserver(

	private val fragment: DisplaySettingsFragment

) : (Boolean) -> Unit {

	override fun invoke(usable: Boolean) {

		fragment.updateSleepDisplayUsability(usable)
	}
}

internal object ShouldSleepDisplayObserver : (Boolean) -> Unit
{
    override fun invoke(param: Boolean)
    {
        prdSettings.displaySettingsItem.behavior.shouldSleepDisplay = param
    }
}
