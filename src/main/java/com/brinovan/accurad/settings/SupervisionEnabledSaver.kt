/*
 * Saves whether RadResponder supervision is enabled. The pair carries the fragment, which supplies
 * the context, and the new Boolean value to store.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.SupervisionSettingsFragment
import com.brinovan.accurad.services.setRadResponderSupervisionEnabled

internal object SupervisionEnabledSaver : (Pair<SupervisionSettingsFragment, Boolean>) -> Unit {
    override fun invoke(pair: Pair<SupervisionSettingsFragment, Boolean>) {
        // Nothing is saved when the fragment has no context, as happens once it is detached.
        pair.first.context?.let { context ->
            setRadResponderSupervisionEnabled(
                context = context,
                value = pair.second
            )
        }
    }
}
