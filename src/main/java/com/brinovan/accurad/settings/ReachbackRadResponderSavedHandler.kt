/*
 * Applies the RadResponder on/off choice from the RadResponder settings screen to the reachback
 * fragment. It then shows the please_click_save toast when the fragment's value no longer matches
 * prdSettings.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.R
import com.brinovan.accurad.models.prdSettings
import com.brinovan.accurad.raphael.settings.RadResponderSettingsFragment
import com.brinovan.accurad.raphael.settings.ReachbackSettingsFragment
import com.brinovan.accurad.shared.notifyOnShowCustomToast

internal class ReachbackRadResponderSavedHandler(private val reachbackSettingsFragment: ReachbackSettingsFragment): Function1<RadResponderSettingsFragment, Unit> {

    override fun invoke(
        it: RadResponderSettingsFragment
    ) {

        val settings = it.updatedUsability()
        val radResponderEnabled = reachbackSettingsFragment.isRadResponderEnabled()
        // A null result leaves the fragment unchanged, and the setter runs only when the value
        // actually differs.
        if (settings != null) {
            if (settings != radResponderEnabled) {
                reachbackSettingsFragment.isRadResponderEnabled(settings)
            }
        }
        // This check runs even when nothing was applied, so an earlier unsaved toggle still shows
        // the toast (for example, fragment true and stored false).
        val expectValue = reachbackSettingsFragment.getUpdatedValues().isRadResponderEnabled
        val isDifferent = (expectValue != prdSettings.reachbackSettingsItem.isRadResponderEnabled)
        if (isDifferent) {
            val ctx = reachbackSettingsFragment.context
            if (ctx != null) {
                val msg = ctx.getString(R.string.please_click_save)
                notifyOnShowCustomToast(ctx, msg)
            }
        }
    }
}
