/*
 * Runs the caller's error action and then shows the default error prompt with the message, both on
 * uiScope, so it can be called from any thread.
 */
package com.brinovan.accurad

import com.brinovan.accurad.shared.uiScope

import kotlinx.coroutines.launch

internal class SendToRadResponderErrorCallback(
    private val onErrorEncountered: () -> Unit,
    private val activity: MainActivity
) : (String) -> Unit {

    override fun invoke(message: String) {
        uiScope.launch {
            onErrorEncountered()
            activity.showDefaultErrorMessagePrompt(activity.supportFragmentManager, message)
        }
    }
}
