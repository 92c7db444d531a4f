/*
 * Error handler that launches on uiScope to hide the loading view and then show the activity's
 * default error prompt with the given message.
 */
package com.brinovan.accurad

import com.brinovan.accurad.shared.uiScope
import kotlinx.coroutines.launch

class LoadingErrorMessageHandler(private val toggleLoadingView: (Boolean) -> Unit, private val activity: MainActivity) : ((String) -> Unit) {

	override fun invoke(message: String) {
		uiScope.launch {
			toggleLoadingView(false)
			activity.showDefaultErrorMessagePrompt(
				activity.supportFragmentManager,
				message
			)
		}
	}
}
