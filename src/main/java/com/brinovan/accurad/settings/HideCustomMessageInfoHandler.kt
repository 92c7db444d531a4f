/*
 * Hides the custom message for one item. It uses the item's id as the option and reuses the
 * fragment's current timer handler, and HideCustomMessageTimerCallback handles the follow-up.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raiden.bluetooth.coroutine.hideCustomMessageWith
import com.brinovan.accurad.raphael.models.CustomMessageItem
import com.brinovan.accurad.raphael.settings.CustomMessagesSettingsFragment
import java.lang.ref.WeakReference

internal object HideCustomMessageInfoHandler : (Pair<CustomMessagesSettingsFragment, CustomMessageItem>) -> Unit {
    override operator fun invoke(info: Pair<CustomMessagesSettingsFragment, CustomMessageItem>) {
        // The reference is weak, so the pending hide request does not keep the fragment reachable.
        val weakFragment = WeakReference(info.first)

        val option = info.second.id

        val timerHandler = info.first.timerHandler()

        hideCustomMessageWith(option, HideCustomMessageTimerCallback(weakFragment, timerHandler, option))
    }
}
