/*
 * Unregisters each receiver the alarms fragment kept from the local broadcast manager, then clears
 * the shared draft zero-nine levels.
 */
package com.brinovan.accurad.settings

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brinovan.accurad.models.prdSettings
import com.brinovan.accurad.raphael.settings.AlarmsSettingsFragment

object AlarmsSettingsFragmentCleanup : Function1<AlarmsSettingsFragment, Unit> {

    override fun invoke(fragment: AlarmsSettingsFragment) {
        // With no context, unregistering is skipped, but the draft is still cleared below.
        fragment.context?.run {
            fragment.keptObservers().forEach {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(it)
            }
        }
        prdSettings.draftZeroNineLevels = null
    }

}
