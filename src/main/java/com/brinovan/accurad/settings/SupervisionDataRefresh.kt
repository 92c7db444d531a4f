/*
 * Wraps refreshSupervisionSettingsFragmentData in a function object, so the fragment refresh can
 * be passed around as a value.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.SupervisionSettingsFragment

internal object SupervisionDataRefresh : (SupervisionSettingsFragment) -> Unit {
    override fun invoke(fragment: SupervisionSettingsFragment) {
        refreshSupervisionSettingsFragmentData(fragment = fragment)
    }
}
