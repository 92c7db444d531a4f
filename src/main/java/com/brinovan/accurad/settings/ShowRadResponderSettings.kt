/*
 * Opens the RadResponder settings screen from the reachback fragment. It fills the screen with the
 * fragment's current enabled flag, a not-connected state and status text, and a save handler that
 * writes changes back.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.R
import com.brinovan.accurad.raphael.settings.ReachbackSettingsFragment

internal object ShowRadResponderSettings : Function1<ReachbackSettingsFragment, Unit> {

    override fun invoke(reachbackSettingsFragment: ReachbackSettingsFragment) {

        val settings = showRadResponderSettingsFrom(reachbackSettingsFragment)
        settings?.let {

            // If the fragment has no context, orEmpty turns the missing status text into an empty
            // string.
            it.isEnabled(reachbackSettingsFragment.isRadResponderEnabled())
                .isConnected(false)
                .connectionStatus(reachbackSettingsFragment.context?.getString(R.string.rad_responder_not_connected).orEmpty())
                .onSaved(ReachbackRadResponderSavedHandler(reachbackSettingsFragment))
        }
    }
}
