/*
 * Completion callback for the reachback settings query. It reads the sender name and email, pushes
 * them and prdSettings' reachback item into the fragment, re-enables interaction, hides the
 * loading view and then applies the lock configuration.
 */
package com.brinovan.accurad.settings

import android.content.Context
import com.brinovan.accurad.models.prdSettings
import com.brinovan.accurad.raphael.settings.ReachbackSettingsFragment
import com.brinovan.accurad.services.getReachbackSenderEmail
import com.brinovan.accurad.services.getReachbackSenderName
import java.lang.ref.WeakReference

class ReachbackSenderValuesLoaded(
    private val context: Context,
    private val weakFragment: WeakReference<ReachbackSettingsFragment>
) : (Boolean) -> Unit {

    override operator fun invoke(loaded: Boolean) {

        // Sender values are read from the context captured at construction, before checking
        // whether the fragment still exists.
        val senderName = getReachbackSenderName(context)
        val senderEmail = getReachbackSenderEmail(context)

        weakFragment.get()?.let { fragment ->

            fragment.setSenderValues(senderName, senderEmail).display(prdSettings.reachbackSettingsItem)
                .isRadResponderEnabled(prdSettings.reachbackSettingsItem.isRadResponderEnabled)
                .isInteractive(true).hideLoadingView()

            fragment.configuredLockedOrUnlocked()
        }

        // Drops the weak reference, so later calls on this instance leave the fragment untouched.
        weakFragment.clear()
    }
}
