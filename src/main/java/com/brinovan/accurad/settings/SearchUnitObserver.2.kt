package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings

internal object SearchUnitObserver : (String) -> Unit
{
    override fun invoke(param: String)
    {
        // This sets only the search unit text. Alarm threshold units are set by the unit
        // observers.
        prdSettings.displaySettingsItem.units.searchUnit.selectedText = param
    }
}
