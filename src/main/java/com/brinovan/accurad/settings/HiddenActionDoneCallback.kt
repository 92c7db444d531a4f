package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.MainSettingsFragment

// Nothing is done when the hidden action completes.
internal class HiddenActionDoneCallback(private val fragment: MainSettingsFragment) : () -> Unit {
    override fun invoke() = Unit
}
