/*
 * Fades the collapse button's icon in over one second, starting after one durations.cardItem.
 */
package com.brinovan.accurad.raphael.shared

import android.view.animation.AlphaAnimation
import com.brinovan.accurad.raphael.shared.GroupedAlarmListAnimations.Companion.durations

class AlarmEventGroupCollapseButtonIconAnimation(total: Int): AlphaAnimation(0f, 1f) {

    init {
        duration = 1_000
        startOffset = durations.cardItem
    }
}
