package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.MainSettingsFragment

// The hidden action (a long press on the version title) opens the debug settings.
internal class HiddenActionDoneCallback(private val fragment: MainSettingsFragment) : () -> Unit {
    override fun invoke() {
        showDebugSettingsFrom(fragment)
    }
}
