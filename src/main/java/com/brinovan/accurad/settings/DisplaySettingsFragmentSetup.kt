/*
 * Prepares a display settings screen by first attaching the unlock callback. It then either
 * queries the settings data, showing a loading view and handing observer registration to the
 * result handler, or shows the stored display item and registers observers at once.
 */
package com.brinovan.accurad.settings

import java.lang.ref.WeakReference

import com.brinovan.accurad.models.prdSettings
import com.brinovan.accurad.raphael.settings.DisplaySettingsFragment

internal object DisplaySettingsFragmentSetup : (DisplaySettingsFragment) -> Unit {

	override fun invoke(fragment: DisplaySettingsFragment) {

		fragment.onWillUnlock(DisplaySettingsSubFragmentCallback(fragment))

		val registerObservers = DisplaySettingsObserversRegistrar(fragment)

		if (prdSettings.isNeededToQueryDisplaySettingsData) {

			fragment.isInteractive(false).showLoadingView()

			// The handler holds the fragment only weakly, so a slow query does not keep a closed
			// screen alive.
			queryDisplaySettingsData(

				fragment.context,

				DisplayDataQueryResultHandler(

					WeakReference(fragment),

					registerObservers
				)
			)
		}
		else {

			fragment.display(prdSettings.displaySettingsItem)

			registerObservers()
		}
	}
}
