/*
 * Handles the custom messages settings query result for a weakly held fragment. Failure re-enables
 * input, hides the loading view and shows an error prompt. Success displays the settings and then
 * calls configuredLockedOrUnlocked. Either way, the reference is cleared afterwards.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.R
import com.brinovan.accurad.models.prdSettings
import com.brinovan.accurad.raphael.settings.CustomMessagesSettingsFragment
import com.brinovan.accurad.raphael.shared.showSimplePromptFragment
import java.lang.ref.WeakReference

class CustomMessagesQueryResultHandler(
    private val weakFragment: WeakReference<CustomMessagesSettingsFragment>)
    : (Boolean) -> Unit {

    override fun invoke(success: Boolean) {
        if(!success) {
            weakFragment.get()?.let {
                it.isInteractive(true).hideLoadingView()

                showSimplePromptFragment(it.childFragmentManager)?.let { dialog ->
                    dialog.title(it.getString(R.string.error))
                        .subtitle(it.getString(R.string.cannot_fetch_custom_messages_data))
                        .positiveButton(it.getString(R.string.ok)).subtitleText(4)
                        .onWillTriggerPositiveAction(CustomMessagesPromptDismissHandler)
                }
            }

            weakFragment.clear()
            return
        }

        weakFragment.get()?.let {
            // The fragment gets a copy of the settings item whose items list is a new list of
            // per-item copies, not the stored list.
            it.display(prdSettings.customMessagesSettingsItem.copy(
                items = prdSettings.customMessagesSettingsItem.items.map { item -> item.copy() }
            )).isInteractive(true).hideLoadingView()

            it.configuredLockedOrUnlocked()
        }

        weakFragment.clear()
    }
}
