/*
 * Reacts to the result of the alarms-data query. On success it displays the loaded alarms item,
 * re-enables the fragment, hides the loading view and applies the locked-or-unlocked
 * configuration. It also sets the usability of the VBS and low dose-rate controls from the sigma
 * flag. On failure it hides the loading view and shows an error prompt that its OK button
 * dismisses. Both paths register observers and then clear the weak fragment reference.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.R
import com.brinovan.accurad.models.prdSettings
import com.brinovan.accurad.raphael.settings.AlarmsSettingsFragment
import com.brinovan.accurad.raphael.shared.showSimplePromptFragment
import java.lang.ref.WeakReference

class AlarmsDataQueryResultHandler(
    private val weakFragment: WeakReference<AlarmsSettingsFragment>,
    private val registerObservers: () -> Unit
) : (Boolean) -> Unit {

    override fun invoke(dataQueryResult: Boolean) {
        if (dataQueryResult) {
            weakFragment.get()?.let { fragment ->
                val isSigmaEnabled = prdSettings.alarmsSettingsItem.isSigmaEnabled
                fragment.display(prdSettings.alarmsSettingsItem)
                    .isInteractive(true)
                    .hideLoadingView()
                fragment.configuredLockedOrUnlocked()
                fragment.updateVbsAndLowDoseRateUsability(isSigmaEnabled)
            }

            registerObservers()
            weakFragment.clear()

            return
        }

        // error occurred

        weakFragment.get()?.let { fragment ->
            fragment.hideLoadingView()

            showSimplePromptFragment(fragment.childFragmentManager)?.also {
                it.title(fragment.getString(R.string.error))
                    .subtitle(fragment.getString(R.string.cannot_fetch_alarms_data))
                    .positiveButton(fragment.getString(R.string.ok))
                    .subtitleText(4)
                    .onWillTriggerPositiveAction(AlarmsPromptDismissAction)
            }
        }

        // Observers are registered even after a failed query, so later changes still reach the
        // screen.
        registerObservers()
        weakFragment.clear()
    }
}
