package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.DisplaySettingsFragment

/**
 * Holds the fragment strongly for as long as this observer is referenced.
 */
internal class TrendCurveDisplayObserver(

	private val fragment: DisplaySettingsFragment

) : (String) -> Unit {

	/**
	 * Passes the trend curve name through unchanged; no validation happens here.
	 */
	override fun invoke(trendCurve: String) {

		fragment.updateTrendCurveDisplay(trendCurve)
	}
}
