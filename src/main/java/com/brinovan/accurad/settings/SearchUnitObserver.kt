package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.DisplaySettingsFragment

/**
 * Holds the fragment strongly for as long as this observer is referenced.
 */
internal class SearchUnitObserver(

	private val fragment: DisplaySettingsFragment

) : (String) -> Unit {

	/**
	 * Passes the search unit name through unchanged; no validation happens here.
	 */
	override fun invoke(searchUnit: String) {

		fragment.updateSearchUnit(searchUnit)
	}
}
