/*
 * Passes the zero-nine mode usability flag straight to the display settings fragment, without
 * storing it in shared settings.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.DisplaySettingsFragment

internal class ZeroNineModeUsabilityObserver(

	private val fragment: DisplaySettingsFragment

) : (Boolean) -> Unit {

	override fun invoke(usable: Boolean) {

		fragment.updateZeroNineModeUsability(usable)
	}
}
