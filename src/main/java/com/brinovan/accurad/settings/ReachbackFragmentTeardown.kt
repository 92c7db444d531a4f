/*
 * Unregisters from LocalBroadcastManager every receiver the fragment kept, which undoes the
 * registrations made by ReachbackUnlockHandler.
 */
package com.brinovan.accurad.settings

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brinovan.accurad.raphael.settings.ReachbackSettingsFragment

object ReachbackFragmentTeardown : (ReachbackSettingsFragment) -> Unit {

    override operator fun invoke(fragment: ReachbackSettingsFragment) {

        // When the fragment is detached nothing is unregistered, since the manager needs a
        // context.
        fragment.context?.let {

            for (observer in fragment.keptObservers()) {

                LocalBroadcastManager.getInstance(it).unregisterReceiver(observer)
            }
        }
    }
}
