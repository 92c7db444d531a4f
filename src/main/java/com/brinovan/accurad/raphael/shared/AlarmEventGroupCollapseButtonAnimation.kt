/*
 * Builds the collapse button's entrance: it fades in, grows in width from zero, and slides in from
 * half an item width, decelerating over one second.
 */
package com.brinovan.accurad.raphael.shared

import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import com.brinovan.accurad.raphael.shared.GroupedAlarmListAnimations.Companion.durations

class AlarmEventGroupCollapseButtonAnimation(total: Int, alarmItemWidth: Int): AnimationSet(true) {

    init {
        // The delay is cardItem times (total-1)/total; total 4 gives three quarters of cardItem,
        // total 1 gives no delay.
        val animeOff: Long = (durations.cardItem * ((total - 1).toFloat() / total)).toLong()
        addAnimation(AlphaAnimation(0f, 1f))
        addAnimation(ScaleAnimation(0f, 1f, 1f, 1f))
        addAnimation(TranslateAnimation((alarmItemWidth / 2).toFloat(), 0f, 0f, 0f))
        interpolator = DecelerateInterpolator(1f)
        duration = 1_000
        startOffset = animeOff
    }
}
