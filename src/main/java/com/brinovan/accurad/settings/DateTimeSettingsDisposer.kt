/*
 * Unregisters every receiver kept by the date and time fragment from the local broadcast manager
 * when that screen is torn down.
 */
package com.brinovan.accurad.settings

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brinovan.accurad.raphael.settings.DateTimeSettingsFragment

internal object DateTimeSettingsDisposer : (DateTimeSettingsFragment) -> Unit {
    override fun invoke(fragment: DateTimeSettingsFragment) {
        // Without an attached context, the kept receivers stay registered.
        fragment.context?.let {
            fragment.keptObservers().forEach { observer ->
                LocalBroadcastManager.getInstance(it).unregisterReceiver(observer)
            }
        }
    }
}
