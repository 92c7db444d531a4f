/*
 * Prepares a ReachbackSettingsFragment by installing the unlock handler, showing a loading view
 * and blocking input, then querying reachback settings. ReachbackSenderValuesLoaded later fills in
 * the values and restores interaction.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.ReachbackSettingsFragment
import java.lang.ref.WeakReference

object ReachbackFragmentSetup : (ReachbackSettingsFragment) -> Unit {

    override operator fun invoke(fragment: ReachbackSettingsFragment) {

        fragment.onWillUnlock(ReachbackUnlockHandler(fragment))
        fragment.showLoadingView().isInteractive(false)

        // Without a context the query is skipped, and the loading view stays up.
        fragment.context?.let {
            queryReachbackSettingsItem(ReachbackSenderValuesLoaded(it, WeakReference(fragment)))
        }
    }
}
