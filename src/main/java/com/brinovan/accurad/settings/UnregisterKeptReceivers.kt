/*
 * Unregisters every receiver the editor fragment reports as kept from LocalBroadcastManager, and
 * does nothing when the fragment has no context.
 */
package com.brinovan.accurad.settings

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.brinovan.accurad.raphael.settings.LevelZeroNineAlarmsEditorFragment

object UnregisterKeptReceivers : Function1<LevelZeroNineAlarmsEditorFragment, Unit> {
	override fun invoke(fragment: LevelZeroNineAlarmsEditorFragment) {
		val context = fragment.context ?: return
		fragment.keptObservers().forEach { receiver ->
			LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
		}
	}
}
