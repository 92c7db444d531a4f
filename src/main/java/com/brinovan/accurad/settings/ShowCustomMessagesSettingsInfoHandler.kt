/*
 * Starts showing the custom message for one item after replacing the fragment's timer handler with
 * a new one. The show happens straight away if the item is unchanged. Otherwise the item is saved
 * first and shown once the save reports back.
 */
package com.brinovan.accurad.settings

import android.os.Handler
import com.brinovan.accurad.models.prdSettings
import com.brinovan.accurad.raphael.models.CustomMessageItem
import com.brinovan.accurad.raphael.settings.CustomMessagesSettingsFragment
import java.lang.ref.WeakReference

internal object ShowCustomMessagesSettingsInfoHandler : (Pair<CustomMessagesSettingsFragment, CustomMessageItem>) -> Unit {
    override operator fun invoke(info: Pair<CustomMessagesSettingsFragment, CustomMessageItem>) {
        info.first.cleanUpTimerHandler()

        val option = info.second.id

        // A Handler built with no arguments is bound to the calling thread's looper, so later
        // posts run on that thread.
        val timerHandler = Handler()

        info.first.timerHandler(timerHandler)

        val weakFragment = WeakReference(info.first)

        val cachedCustomMessageItem = prdSettings.customMessagesSettingsItem.items.firstOrNull { it.id == info.second.id }
        val showAction = CustomMessageShowAction(option, timerHandler, weakFragment)
        // If the item equals the cached item with the same id, the save is skipped.
        if (info.second == cachedCustomMessageItem) {
            showAction()
        } else {
            saveCustomMessagesSettingsWith(listOf(info.second), CustomMessagesSettingsSavedCallback(timerHandler, showAction))
        }
    }
}
