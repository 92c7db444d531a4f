/*
 * Slides the time panel's bottom part from a vertical offset of dpToPx(130) minus expandedHeight
 * back to its place, decelerating over one card-item duration.
 */
package com.brinovan.accurad.raphael.shared

import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import com.brinovan.accurad.raphael.shared.GroupedAlarmListAnimations.Companion.durations

class AlarmEventGroupTimePanelBottomAnimation(total: Int, expandedHeight: Int): AnimationSet(true) {

    init {
        // If dpToPx(130) were 390 and expandedHeight 600, it would start 210 px higher.
        addAnimation(
            TranslateAnimation(
                0f, 0f,
                (dpToPx(130) - expandedHeight).toFloat(), 0f
            )
        )
        interpolator = DecelerateInterpolator(1f)
        duration = durations.cardItem
    }
}
