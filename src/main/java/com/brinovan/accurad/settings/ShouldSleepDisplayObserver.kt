package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.DisplaySettingsFragment

/**
 * Holds the fragment strongly for as long as this observer is referenced.
 */
internal class ShouldSleepDisplayObserver(

	private val fragment: DisplaySettingsFragment

) : (Boolean) -> Unit {

	/**
	 * The flag only toggles usability; the setting's value is untouched.
	 */
	override fun invoke(usable: Boolean) {

		fragment.updateSleepDisplayUsability(usable)
	}
}
