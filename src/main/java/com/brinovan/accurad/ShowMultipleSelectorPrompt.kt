/*
 * Runs after a background alarm is saved: it signals that alarm items have loaded, then shows a
 * single-selection action prompt. The prompt offers share, send to reachback and, when enabled,
 * send to RadResponder. The positive action is wired to a contact-selected callback that receives
 * the save result.
 */
package com.brinovan.accurad

import com.brinovan.accurad.raphael.settings.MultipleSelectorPromptDisplayItem
import com.brinovan.accurad.raphael.settings.showMultipleSelectorPromptFragment
import com.brinovan.accurad.shared.notifyOnAlarmsItemsLoaded

internal class ShowMultipleSelectorPrompt(private val activity: MainActivity, private val isRadResponderEnabled: Boolean) : ((SaveBackgroundAlarmResult) -> Unit) {
	override fun invoke(result: SaveBackgroundAlarmResult) {
		notifyOnAlarmsItemsLoaded(activity)
		val shareRaphaelDataText = activity.getString(R.string.share)
		val sendReachbackText = activity.getString(R.string.send_to_reachback)
		// When RadResponder is disabled this item is null, and listOfNotNull drops it, leaving two
		// entries instead of three.
		val sendToRadResponderMenuItem = if (isRadResponderEnabled) {
			MultipleSelectorPromptDisplayItem(
				id = "action.send.to.radresonder",
				titleText = activity.getString(R.string.send_to_radresponder)
			)
		} else {
			null
		}
		val multipleSelectorDisplayItems = listOfNotNull(
			MultipleSelectorPromptDisplayItem(
				id = "action.send.n42.by.email",
				titleText = shareRaphaelDataText
			),
			MultipleSelectorPromptDisplayItem(
				id = "action.send.to.reachback",
				titleText = sendReachbackText
			),
			sendToRadResponderMenuItem,
		)
		// The prompt factory's result is nullable; when it is null, no prompt is configured and no
		// action can be triggered.
		showMultipleSelectorPromptFragment(activity.supportFragmentManager)?.let {
			it.isSingleSelection(true)
				.title(activity.getString(R.string.select_action))
				.display(multipleSelectorDisplayItems)
				.onWillTriggerPositiveAction(
					SnapshotContactSelectedCallback(
						activity = activity,
						result = result
					)
				)
		}
	}
}
