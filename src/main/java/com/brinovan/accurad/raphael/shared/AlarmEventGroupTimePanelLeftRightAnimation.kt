/*
 * Stretches the time panel's side parts vertically from 130 dp back to expandedHeight,
 * decelerating over one card-item duration.
 */
package com.brinovan.accurad.raphael.shared

import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.ScaleAnimation
import com.brinovan.accurad.raphael.shared.GroupedAlarmListAnimations.Companion.durations

class AlarmEventGroupTimePanelLeftRightAnimation(total: Int, expandedHeight: Int): AnimationSet(true) {

    init {
        val newHeight: Int = dpToPx(130)
        // The Y scale starts at the 130 dp height over expandedHeight; 390 over 600 starts at
        // 0.65.
        addAnimation(
            ScaleAnimation(
                1f, 1f,
                newHeight.toFloat() / expandedHeight, 1f
            )
        )
        interpolator = DecelerateInterpolator(1f)
        duration = durations.cardItem
    }
}
