package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.DisplaySettingsFragment

/**
 * Holds the fragment strongly for as long as this observer is referenced.
 */
internal class LanguageObserver(

	private val fragment: DisplaySettingsFragment

) : (String) -> Unit {

	/**
	 * Passes the language string through unchanged; no validation happens here.
	 */
	override fun invoke(language: String) {

		fragment.updateLanguage(language)
	}
}
