/*
 * Action for RadResponderSettingsFragment whose invocation has no effect.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.RadResponderSettingsFragment

object RadResponderSettingsNoOp : (RadResponderSettingsFragment) -> Unit {

    override operator fun invoke(fragment: RadResponderSettingsFragment) {
    }
}
