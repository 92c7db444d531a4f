package com.brinovan.accurad.settings

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.brinovan.accurad.raphael.settings.IndicatorsSettingsFragment

/**
 * The [IndicatorsSettingsFragmentCleanup] is a [Function1] with [IndicatorsSettingsFragment] as argument
 * that unregisters the observers kept by the fragment.
 *
 * @see Function1
 * @see IndicatorsSettingsFragment
 */
internal object IndicatorsSettingsFragmentCleanup : (IndicatorsSettingsFragment) -> Unit {

    override fun invoke(fragment: IndicatorsSettingsFragment) {
        // Unregisters every kept receiver, but only while the fragment has a context; with a null
        // context the loop is skipped.
        fragment
                .context
                ?.let { context ->
                    for (keptObserver in fragment.keptObservers()) {
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(keptObserver)
                    }
                }
    }
}
