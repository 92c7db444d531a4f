package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.AlarmsSettingsFragment

/**
 * Passes the VBS usability flag to the fragment and changes no other state.
 */
class VbsUsabilityObserver(private val fragment: AlarmsSettingsFragment) : Function1<Boolean, Unit> {

    override fun invoke(usable: Boolean) {
        fragment.updateVbsUsability(usable)
    }

}
