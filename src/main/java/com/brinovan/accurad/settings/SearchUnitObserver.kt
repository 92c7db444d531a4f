/*
 * Pairs two search unit handlers. One passes the chosen unit to the display settings fragment, and
 * the other stores it as the selected text of the shared display units settings.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.DisplaySettingsFragment
import com.brinovan.accurad.models.prdSettings

internal class DisplaySearchUnitObserver(

	private val fragment: DisplaySettingsFragment

) : (String) -> Unit {

	override fun invoke(searchUnit: String) {

		fragment.updateSearchUnit(searchUnit)
	}
}

internal object SearchUnitObserver : (String) -> Unit
{
    override fun invoke(param: String)
    {
        prdSettings.displaySettingsItem.units.searchUnit.selectedText = param
    }
}
