package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.IndicatorsSettingsFragment

internal class PinRequestSuccessObserver(

	private val fragment: IndicatorsSettingsFragment

) : (Int) -> Unit {

	/**
	 * Reacts only to the requester code announced by IndicatorsSubSettingsOpened; other codes are
	 * ignored.
	 */
	override fun invoke(requester: Int) {

		if (requester == 6423) {

			fragment.isLocked(false).hideLockButton()
		}
	}
}
