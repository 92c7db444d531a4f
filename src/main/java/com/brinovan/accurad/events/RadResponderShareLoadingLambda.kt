/*
 * Shows or hides the fragment's share loading view based on loading-state updates, and reacts only
 * to updates for this alarm.
 */
package com.brinovan.accurad.events

import com.brinovan.accurad.raphael.events.EventDetailFragment

internal class RadResponderShareLoadingLambda(val alarmId: String, val fragment: EventDetailFragment) :
    RadResponderShareLoadingStateBlock {
    override operator fun invoke(info: Pair<String, Boolean>) {
        // Updates for other alarms are ignored, for example ("7", true) when alarmId is "3".
        if (info.first != alarmId) {
            return
        }

        if (info.second) {
            fragment.showRadResponderShareLoadingView()
        } else {
            fragment.hideRadResponderShareLoadingView()
        }
    }
}
