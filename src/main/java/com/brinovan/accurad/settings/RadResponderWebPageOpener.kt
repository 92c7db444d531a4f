/*
 * Forwards the fragment to showRadResponderRegistrationWebPageFrom, and is used as a settings
 * fragment action.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.RadResponderSettingsFragment

object RadResponderWebPageOpener : (RadResponderSettingsFragment) -> Unit {

    override operator fun invoke(fragment: RadResponderSettingsFragment) {
        showRadResponderRegistrationWebPageFrom(fragment)
    }
}
