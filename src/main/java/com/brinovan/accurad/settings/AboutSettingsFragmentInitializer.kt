/*
 * Sets up the about screen. When the stored settings need no query, it displays the stored about
 * item and registers observers at once. Otherwise it makes the screen non-interactive behind a
 * loading view and starts the query. Display, unlocking and observer registration are then left to
 * AboutDataQueryResultHandler.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings
import com.brinovan.accurad.raphael.settings.AboutSettingsFragment
import java.lang.ref.WeakReference

object AboutSettingsFragmentInitializer : (AboutSettingsFragment) -> Unit {

    override operator fun invoke(fragment: AboutSettingsFragment) {
        val registerObservers: () -> Unit = AboutObserversRegistrar(fragment)

        if (prdSettings.isNeededToQueryAboutSettingsData.not()) {
            fragment.display(prdSettings.aboutSettingsItem)
            registerObservers()
            return
        }

        // Data query is required

        fragment.isInteractive(false)
            .showLoadingView()

        val weakFragment = WeakReference(fragment)

        queryAboutSettingsData(
            AboutDataQueryResultHandler(weakFragment, registerObservers)
        )
    }
}
