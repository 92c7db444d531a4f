package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.DisplaySettingsFragment

internal class PinRequestSuccessObserver(private val fragment: DisplaySettingsFragment): (Int) -> Unit
{
    override fun invoke(requestCode: Int) {
        // 30431 must match the code sent in DisplaySettingsSubFragmentCallback. Other codes are
        // ignored.
        when (requestCode)
        {
            // Request code of the display settings pin request
            30431 -> {
                fragment.isLocked(false).hideLockButton()
            }
        }
    }
}
