/*
 * Builds a new hidden-action observer whose callback shows the debug settings for this fragment,
 * stores it in the shared variable, and registers it with the local broadcast manager.
 */
package com.brinovan.accurad.settings

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brinovan.accurad.raphael.settings.MainSettingsFragment
import com.brinovan.accurad.raphael.settings.settingsFragmentHiddenActionDoneObserver

internal object MainSettingsReceiverRegistrar : (MainSettingsFragment) -> Unit {
    /**
     * Without a context, nothing is built or registered, and the elvis returns Unit.
     */
    override fun invoke(fragment: MainSettingsFragment) = fragment.context?.let { context ->
        settingsFragmentHiddenActionDoneObserver = settingsFragmentHiddenActionDoneObserver(
            HiddenActionDoneCallback(fragment)
        )

        // A null observer leaves the list empty, so nothing is registered.
        listOf(settingsFragmentHiddenActionDoneObserver)
            .filterNotNull()
            .forEach { (receiver, filter) ->
                LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter)
        }
    } ?: Unit
}
