/*
 * Pairs two backlight handlers. One tells the display settings fragment whether the backlight
 * option is usable, and the other writes the backlight flag into the shared display behavior
 * settings.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.DisplaySettingsFragment
import com.brinovan.accurad.models.prdSettings

internal class DisplayShouldDisplayBackLightObserver(

	private val fragment: DisplaySettingsFragment

) : (Boolean) -> Unit {

	override fun invoke(usable: Boolean) {

		fragment.updateDisplayBackLightUsability(usable)
	}
}

internal object ShouldDisplayBackLightObserver : (Boolean) -> Unit
{
    override fun invoke(param: Boolean)
    {
        prdSettings.displaySettingsItem.behavior.shouldDisplayBackLight = param
    }
}
