/*
 * Unregisters the shared hidden-action receiver when a context exists, then calls
 * shouldAskForPin(true) if the main activity is resumed.
 */
package com.brinovan.accurad.settings

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brinovan.accurad.isMainActivityResumed
import com.brinovan.accurad.raphael.settings.MainSettingsFragment

internal object MainSettingsReceiverUnregistrar : (MainSettingsFragment) -> Unit {
    override fun invoke(fragment: MainSettingsFragment) {
        // A missing context or null observer skips unregistering, and the shared variable keeps
        // its value.
        fragment.context?.let { context ->
            listOf(settingsFragmentHiddenActionDoneObserver)
                .filterNotNull()
                .forEach { (receiver, _) ->
                    LocalBroadcastManager
                        .getInstance(context)
                        .unregisterReceiver(receiver)
            }
        }

        // This check runs even without a context.
        if (isMainActivityResumed()) {
            shouldAskForPin(true)
        }
    }
}
