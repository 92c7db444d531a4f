/*
 * Grows an item from the shrunk, centred state back to full size and no shift. It takes
 * (index+1)/total of half the card duration, decelerating.
 */
package com.brinovan.accurad.raphael.shared

import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import com.brinovan.accurad.prdtools.round
import com.brinovan.accurad.raphael.shared.GroupedAlarmListAnimations.Companion.durations
import kotlin.math.truncate

class AlarmEventItemScaleUpAnimation(
    index: Int,
    total: Int,
    resizer: Double,
    alarmItemWidth: Int
): AnimationSet(true) {

    init {
        // These offsets are computed as in AlarmEventItemMoveDownAnimation, so this animation
        // starts from the state that one holds.
        val resizeOffset: Double = (resizer * index).round(3)
        val warpOffset: Float = truncate(
            (alarmItemWidth * resizeOffset / 2.0)
        ).toFloat()

        duration = (
                (index + 1).toFloat() / total
                        * (durations.cardItem / 2)
                ).toLong()
        interpolator = DecelerateInterpolator(1f)
        addAnimation(ScaleAnimation(1f - resizeOffset.toFloat(), 1f, 1f - resizeOffset.toFloat(), 1f))
        // The X shift falls from warpOffset to 0 as the scale reaches 1, so the left edge moves
        // back.
        addAnimation(TranslateAnimation(warpOffset, 0f, 0f, 0f))
    }
}
