/*
 * Runs when a sub-settings screen opens from indicators settings. It disables back press on the
 * parent's navigation controller and hands that controller to the activity. It announces a pin
 * request under the indicators code. When the opened screen is an indicators settings fragment
 * with a context, it registers a pin-success observer and keeps it on the outer fragment.
 */
package com.brinovan.accurad.settings

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.brinovan.accurad.navigationControllerWhoseBackPressIsDisabled
import com.brinovan.accurad.raphael.settings.IndicatorsSettingsFragment
import com.brinovan.accurad.raphael.settings.SubSettingsFragment
import com.brinovan.accurad.shared.navigationController
import com.brinovan.accurad.shared.notifyOnWillShowPinRequester
import com.brinovan.accurad.shared.onPinRequestSuccessfulObserver

internal class IndicatorsSubSettingsOpened(

	private val fragment: IndicatorsSettingsFragment

) : (SubSettingsFragment) -> Unit {

	override fun invoke(it: SubSettingsFragment) {

		val navController = it.parentFragment?.navigationController()

		// Back press stays disabled from here on; this class never turns it back on.
		navController?.disableBackPress()

		navController?.let { controller ->

			it.activity?.navigationControllerWhoseBackPressIsDisabled(controller)
		}

		// Must be the same code that IndicatorsPinRequestSuccessObserver checks, or the unlock never
		// happens.
		it.context.notifyOnWillShowPinRequester(PIN_REQUEST_ID_FOR_INDICATORS_SETTINGS)

		(it as? IndicatorsSettingsFragment)?.context?.let { context ->

			for ((observer, filter) in listOf(

				onPinRequestSuccessfulObserver(IndicatorsPinRequestSuccessObserver(fragment))
			)) {

				// Registration uses the opened screen's context, but the observer is kept on the
				// constructor's fragment, which may be a different instance.
				LocalBroadcastManager.getInstance(context).registerReceiver(observer, filter)

				fragment.keepObserver(observer)
			}
		}
	}
}
