package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings

/**
 * This is a function object, so it can be passed wherever a (String) -> Unit is expected.
 */
internal object LanguageObserver : (String) -> Unit
{
    override fun invoke(param: String)
    {
        prdSettings.displaySettingsItem.language.selectedText = param
    }
}
