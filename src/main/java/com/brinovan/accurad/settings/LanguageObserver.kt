/*
 * Pairs two language handlers. One pushes a chosen language to the display settings fragment, and
 * the other stores it as the selected text of the shared display settings item.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.DisplaySettingsFragment
import com.brinovan.accurad.models.prdSettings

internal class DisplayLanguageObserver(

	private val fragment: DisplaySettingsFragment

) : (String) -> Unit {

	override fun invoke(language: String) {

		fragment.updateLanguage(language)
	}
}

internal object LanguageObserver : (String) -> Unit
{
    override fun invoke(param: String)
    {
        prdSettings.displaySettingsItem.language.selectedText = param
    }
}
