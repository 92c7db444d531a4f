package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.DateTimeSettingsFragment

internal class PinRequestSuccessObserver(private val fragment: DateTimeSettingsFragment) : (Int) -> Unit {
    /**
     * Reacts only to the source id sent by DateTimeSettingsUnlockHandler; other ids are ignored.
     */
    override fun invoke(sourceFragmentId: Int) {
        when (sourceFragmentId) {
            77635 -> fragment.isLocked(false)
                .hideLockButton()
        }
    }
}
