/*
 * Resets an EventsFragment by dropping the in-memory chart display items and removing its stored
 * map-style flag.
 */
package com.brinovan.accurad.events

import com.brinovan.accurad.models.removeAllChartDisplayItemsInMemory
import com.brinovan.accurad.raphael.events.EventsFragment

internal object ClearEventsFragmentState: (EventsFragment) -> Unit
{
	override fun invoke(fragment: EventsFragment)
	{
		removeAllChartDisplayItemsInMemory()
		fragment.removeUserInfoValueFor("user.info.key.map.style.already.set")
	}
}
