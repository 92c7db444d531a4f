/*
 * Clears the stored settings through clearPrdSettings, then unregisters both the passed receivers
 * and the fragment's kept observers from the local broadcast manager.
 */
package com.brinovan.accurad.settings

import android.content.BroadcastReceiver
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brinovan.accurad.models.clearPrdSettings
import com.brinovan.accurad.raphael.settings.MainSettingsFragment

object ConnectionLostHandler : (Pair<MainSettingsFragment, List<BroadcastReceiver>>) -> Unit {
    override fun invoke(info: Pair<MainSettingsFragment, List<BroadcastReceiver>>) {
        clearPrdSettings()
        // With no context the settings are still cleared, but no receiver is unregistered.
        info.first.context?.let {
            (info.second + info.first.keptObservers()).forEach { observer ->
                LocalBroadcastManager.getInstance(it).unregisterReceiver(observer)
            }
        }
    }
}
