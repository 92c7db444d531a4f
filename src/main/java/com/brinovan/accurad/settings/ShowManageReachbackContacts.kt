/*
 * Opens the manage-reachback-contacts screen from the reachback fragment and, when a screen is
 * returned, attaches a ReachbackContactsSavedHandler so saved contacts flow back into that
 * fragment.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.ReachbackSettingsFragment

internal object ShowManageReachbackContacts : Function1<ReachbackSettingsFragment, Unit> {

    override fun invoke(reachBackSettingsFragment: ReachbackSettingsFragment) {

        val settings = showManageReachbackContactsFrom(reachBackSettingsFragment)
        settings?.let {

            it.onSaved(ReachbackContactsSavedHandler(reachBackSettingsFragment))
        }
    }
}
