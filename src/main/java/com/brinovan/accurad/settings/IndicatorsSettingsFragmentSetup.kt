package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings
import com.brinovan.accurad.raphael.settings.IndicatorsSettingsFragment

import java.lang.ref.WeakReference

/**
 * The [IndicatorsSettingsFragmentSetup] is a [Function1] with [IndicatorsSettingsFragment] as argument that performs the
 * preparation (initial setup) of the fragment.
 *
 * Also renders the view depending on whether or not it has the needed data to do so.
 *
 * @see Function1
 * @see IndicatorsSettingsFragment
 * @see prdSettings
 */
internal object IndicatorsSettingsFragmentSetup : (IndicatorsSettingsFragment) -> Unit {

    override fun invoke(fragment: IndicatorsSettingsFragment) {
        fragment.onWillUnlock(IndicatorsSubSettingsOpened(fragment))
        val registration = ObserverRegistration(fragment)

        // Cached settings are displayed at once and the registration runs synchronously; otherwise
        // the view stays non-interactive and shows loading while the query runs.
        if (!prdSettings.isNeededToQueryIndicatorsSettingsData) {
            fragment.display(prdSettings.indicatorSettingsItem)
            registration()
        } else {
            fragment.isInteractive(false).showLoadingView()
            // A weak reference keeps a pending query from holding a destroyed fragment in memory.
            queryIndicatorSettingsData(IndicatorsSettingsQueryHandler(WeakReference(fragment), registration))
        }
    }
}
