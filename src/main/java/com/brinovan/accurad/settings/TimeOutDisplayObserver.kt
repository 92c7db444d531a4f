/*
 * Pairs two display time-out handlers. One passes the value to the display settings fragment, and
 * the other stores it as the time-out before the display turns off, with no range check.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.DisplaySettingsFragment
import com.brinovan.accurad.models.getPrdSettings

internal class DisplayTimeOutDisplayObserver(

	private val fragment: DisplaySettingsFragment

) : (Int) -> Unit {

	override fun invoke(timeOut: Int) {

		fragment.updateTimeOutDisplay(timeOut)
	}
}

object TimeOutDisplayObserver : (Int) -> Unit {
    override fun invoke(seconds: Int) {
        getPrdSettings().displaySettingsItem.behavior.timeOutToTurnOffDisplay = seconds
    }
}
