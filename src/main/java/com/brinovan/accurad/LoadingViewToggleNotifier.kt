/*
 * Adapts a Boolean loading-view toggle into a notification that carries the activity and the alarm
 * ID fixed at construction, forwarding the flag unchanged.
 */
package com.brinovan.accurad

import com.brinovan.accurad.shared.notifyOnWillToggleRadResponderShareLoadingView

class LoadingViewToggleNotifier(private val activity: MainActivity, private val alarmId: String) : ((Boolean) -> Unit) {
	override fun invoke(toggle: Boolean) {
		notifyOnWillToggleRadResponderShareLoadingView(
			activity,
			alarmId,
			toggle
		)
	}
}
