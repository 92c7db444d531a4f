/*
 * Unregisters from the local broadcast manager each receiver the about fragment kept. When the
 * fragment has no context, nothing is unregistered and those receivers stay registered.
 */
package com.brinovan.accurad.settings

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brinovan.accurad.raphael.settings.AboutSettingsFragment

object AboutSettingsFragmentDisposer : (AboutSettingsFragment) -> Unit {

    override operator fun invoke(fragment: AboutSettingsFragment) {
        fragment.context?.let { context ->
            fragment.keptObservers().forEach { observer ->
                LocalBroadcastManager.getInstance(context)
                    .unregisterReceiver(observer)
            }
        }
    }
}
