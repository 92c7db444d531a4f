/*
 * Reacts to the result of the about-data query. On success it shows the loaded about item,
 * re-enables the fragment, hides the loading view and runs the observer registration. On failure
 * it re-enables the fragment and opens an error prompt whose OK button dismisses it. The fragment
 * is held weakly, so a screen that is already gone gets no UI work.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.R
import com.brinovan.accurad.raphael.settings.AboutSettingsFragment
import com.brinovan.accurad.raphael.shared.showSimplePromptFragment
import com.brinovan.accurad.models.prdSettings
import java.lang.ref.WeakReference

class AboutDataQueryResultHandler(
    private val weakFragment: WeakReference<AboutSettingsFragment>,
    private val registerObservers: () -> Unit
) : (Boolean) -> Unit {

    override fun invoke(dataQueryResult: Boolean) {
        if (dataQueryResult) {
            weakFragment.get()?.let { fragment ->
                fragment.display(prdSettings.aboutSettingsItem)
                    .isInteractive(true)
                    .hideLoadingView()
            }

            // Runs even when the fragment was collected, and only on success; the failure path
            // below never registers observers, unlike the alarms handler.
            registerObservers()
            weakFragment.clear()
            return
        }

        // error occurred

        weakFragment.get()?.let { fragment ->
            fragment.isInteractive(true)
                .hideLoadingView()

            showSimplePromptFragment(fragment.childFragmentManager)?.also {
                it.title(fragment.getString(R.string.error))
                    .subtitle(fragment.getString(R.string.cannot_fetch_about_data))
                    .positiveButton(fragment.getString(R.string.ok))
                    .subtitleText(4)
                    .onWillTriggerPositiveAction(AboutDismissPromptAction)
            }
        }

        weakFragment.clear()
    }
}
