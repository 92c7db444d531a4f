/*
 * Unregisters every receiver the custom messages fragment has kept from the local broadcast
 * manager when that screen is torn down.
 */
package com.brinovan.accurad.settings

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brinovan.accurad.raphael.settings.CustomMessagesSettingsFragment

internal object CustomMessagesSettingsDisposer: (CustomMessagesSettingsFragment) -> Unit {
    override fun invoke(fragment: CustomMessagesSettingsFragment) {
        // Without an attached context, no receiver is unregistered.
        fragment.context?.let {
            fragment.keptObservers().forEach { observer ->
                LocalBroadcastManager.getInstance(it).unregisterReceiver(observer)
            }
        }
    }
}
