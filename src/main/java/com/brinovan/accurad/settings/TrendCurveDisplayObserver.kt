/*
 * Pairs two trend curve handlers. One passes the chosen trend curve text to the display settings
 * fragment, and the other stores it as the selected text of the shared behavior setting.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.DisplaySettingsFragment
import com.brinovan.accurad.models.getPrdSettings

internal class DisplayTrendCurveDisplayObserver(

	private val fragment: DisplaySettingsFragment

) : (String) -> Unit {

	override fun invoke(trendCurve: String) {

		fragment.updateTrendCurveDisplay(trendCurve)
	}
}

object TrendCurveDisplayObserver : (String) -> Unit {
    override fun invoke(trendCurve: String) {
        getPrdSettings().displaySettingsItem.behavior.showTrendCurveOn.selectedText = trendCurve
    }
}
