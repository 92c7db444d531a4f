/*
 * Receives the outcome of the indicators settings query. On failure it hides the loading view and
 * shows an error prompt. On success it shows the stored indicators item, restores interactivity
 * and applies the lock state. In both cases it then registers observers and clears the fragment
 * reference.
 */
package com.brinovan.accurad.settings

import java.lang.ref.WeakReference

import com.brinovan.accurad.R
import com.brinovan.accurad.models.prdSettings
import com.brinovan.accurad.raphael.settings.IndicatorsSettingsFragment
import com.brinovan.accurad.raphael.shared.showSimplePromptFragment

internal class IndicatorsSettingsQueryHandler(

	private val weakFragment: WeakReference<IndicatorsSettingsFragment>,

	private val registerObservers: () -> Unit

) : (Boolean) -> Unit {

	override fun invoke(ok: Boolean) {

		if (!ok) {

			weakFragment.get()?.let { fragment ->

				fragment.hideLoadingView()

				// The prompt can be absent, and then nothing is configured.
				fragment.childFragmentManager.showSimplePromptFragment()?.let {

					it.title(fragment.getString(R.string.error)).subtitle(

						fragment.getString(R.string.cannot_fetch_indicators_data)

					).positiveButton(fragment.getString(R.string.ok)).subtitleText(

						4

					).onWillTriggerPositiveAction(PromptDismisser)
				}
			}

			// This runs even if the fragment was already collected. On this path the fragment is
			// never made interactive again.
			registerObservers()

			// Clearing the reference means a repeated call reaches no fragment.
			weakFragment.clear()
		}
		else {

			weakFragment.get()?.let {

				it.display(prdSettings.indicatorSettingsItem).isInteractive(true).hideLoadingView()

				it.configuredLockedOrUnlocked()
			}

			registerObservers()

			weakFragment.clear()
		}
	}
}
