/*
 * Fades an item's time in over one second. Each item starts later than the one before it.
 */
package com.brinovan.accurad.raphael.shared

import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import com.brinovan.accurad.raphael.shared.GroupedAlarmListAnimations.Companion.durations

class AlarmEventItemTimeAnimation(index: Int, total: Int): AnimationSet(true) {

    init {
        // The delay is index/total of cardItem; if cardItem were 800, index 1 of 4 would wait 200
        // ms and index 0 would start at once.
        val animeForOnset: Long = (
                index.toFloat() / total
                        * durations.cardItem
                ).toLong()
        val alphaAnime: AlphaAnimation = AlphaAnimation(0f, 1f)
        val interpolator: DecelerateInterpolator = DecelerateInterpolator(1f)

        addAnimation(alphaAnime)
        this.interpolator = interpolator
        duration = 1_000
        startOffset = animeForOnset
    }
}
