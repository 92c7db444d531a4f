/*
 * Runs the supervision equipment check for a fragment, but only while that fragment still has a
 * context.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.SupervisionSettingsFragment

internal object SupervisionEquipmentCheck : (SupervisionSettingsFragment) -> Unit {
    override fun invoke(fragment: SupervisionSettingsFragment) {
        // With a null context the check is skipped and nothing is reported.
        fragment.context?.let {
            supervisionSettingsEquipmentCheck(fragment)
        }
    }
}
