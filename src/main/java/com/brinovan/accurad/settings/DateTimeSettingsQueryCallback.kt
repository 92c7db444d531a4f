/*
 * Handles the end of the date and time query. On failure, it re-enables the screen and shows an
 * error prompt that DateTimeErrorDismissHandler closes. On success, it displays the item now in
 * prdSettings and runs observer registration. The weak reference is then cleared, so any later
 * call finds no fragment.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.R
import com.brinovan.accurad.models.prdSettings
import com.brinovan.accurad.raphael.settings.DateTimeSettingsFragment
import com.brinovan.accurad.raphael.shared.showSimplePromptFragment
import java.lang.ref.WeakReference

internal class DateTimeSettingsQueryCallback(
    private val weakFragment: WeakReference<DateTimeSettingsFragment>,
    private val registerObservers: () -> Unit
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (!success) {
            weakFragment.get()?.also {
                it.isInteractive(true)
                    .hideLoadingView()
                it.childFragmentManager.showSimplePromptFragment()?.also { prompt ->
                    prompt.title(it.getString(R.string.error))
                        .subtitle(it.getString(R.string.cannot_fetch_date_time_data))
                        .positiveButton(it.getString(R.string.ok))
                        .subtitleText(4)
                        .onWillTriggerPositiveAction(DateTimeErrorDismissHandler)
                }
            }
        } else {
            weakFragment.get()?.also {
                it.display(prdSettings.dateTimeSettingsItem)
                    .isInteractive(true)
                    .hideLoadingView()
            }

            // This runs on success even when the fragment has already been collected.
            registerObservers()
        }


        weakFragment.clear()
    }
}
