package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.DisplaySettingsFragment

internal class TimeOutDisplayObserver(

	private val fragment: DisplaySettingsFragment

) : (Int) -> Unit {

	/**
	 * Passes the timeout unchanged, with no range check or conversion.
	 */
	override fun invoke(timeOut: Int) {

		fragment.updateTimeOutDisplay(timeOut)
	}
}
