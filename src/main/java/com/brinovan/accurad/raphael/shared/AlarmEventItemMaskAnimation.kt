/*
 * Fades an item's mask from startAlpha to fully transparent over one card-item duration,
 * decelerating.
 */
package com.brinovan.accurad.raphael.shared

import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import com.brinovan.accurad.raphael.shared.GroupedAlarmListAnimations.Companion.durations

class AlarmEventItemMaskAnimation(val startAlpha: Float): AnimationSet(true) {

    init {
        val interpolator: DecelerateInterpolator = DecelerateInterpolator(1f)
        duration = durations.cardItem
        this.interpolator = interpolator
        // fillAfter keeps the mask at alpha 0 once the animation ends, instead of going back to
        // startAlpha.
        fillAfter = true
        addAnimation(AlphaAnimation(startAlpha, 0f))
    }
}
