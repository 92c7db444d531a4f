/*
 * Handles the result of the display settings data query for a fragment that is held only weakly.
 * On failure it hides the loading view and shows an error prompt whose OK button dismisses it. On
 * success it shows the stored display settings, makes the view interactive and applies the locked
 * or unlocked state. Either way it then runs the observer registration callback and clears the
 * reference, so any later call on the same instance finds no fragment.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.R
import com.brinovan.accurad.raphael.settings.DisplaySettingsFragment
import com.brinovan.accurad.raphael.shared.showSimplePromptFragment
import com.brinovan.accurad.models.getPrdSettings
import com.brinovan.accurad.shared.writeDebugLog
import java.lang.ref.WeakReference

internal class DisplayDataQueryResultHandler(private val weakFragment: WeakReference<DisplaySettingsFragment>, private val registerObservers: () -> Unit): (Boolean) -> Unit
{
    override fun invoke(result: Boolean) {
        if (result)
        {
            writeDebugLog("DisplaySettingsFragment queryDisplaySettingsData isOkay=${result}, current=${getPrdSettings().displaySettingsItem}")
        }
        else
        {
            writeDebugLog("DisplaySettingsFragment queryDisplaySettingsData isOkay=${result}")
        }

        // The failure path returns early, so the settings are never displayed after an error.
        if (!result) {
            weakFragment.get()?.apply {
                this.hideLoadingView()

                showSimplePromptFragment(childFragmentManager)?.let { prompt ->
                    prompt.title(this.getString(R.string.error))
                        .subtitle(this.getString(R.string.cannot_fetch_display_data))
                        .positiveButton(this.getString(R.string.ok))
                        .subtitleText(4)
                        .onWillTriggerPositiveAction(DismissErrorPromptAction)
                }
            }

            // This runs outside the null-checked block, so observers are registered even when the
            // fragment is already gone.
            registerObservers()

            weakFragment.clear()

            return
        }

        weakFragment.get()?.apply {
            this.display(getPrdSettings().displaySettingsItem).isInteractive(true).hideLoadingView()

            configuredLockedOrUnlocked(this)
        }

        registerObservers()

        weakFragment.clear()
    }
}
