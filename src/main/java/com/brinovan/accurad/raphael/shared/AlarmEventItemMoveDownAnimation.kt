/*
 * Slides an item of a group down into place while keeping it shrunk by resizer times index. It is
 * shifted right by half the width it loses, so it stays centred, and it comes from index times 100
 * px above. Later items take longer.
 */
package com.brinovan.accurad.raphael.shared

import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import com.brinovan.accurad.prdtools.round
import com.brinovan.accurad.raphael.shared.GroupedAlarmListAnimations.Companion.durations
import kotlin.math.truncate

class AlarmEventItemMoveDownAnimation(
    index: Int,
    total: Int,
    resizer: Double,
    alarmItemWidth: Int
): AnimationSet(true) {
    init {
        // With resizer 0.05 and index 2 the offset is 0.1, so the scale is 0.9; with
        // alarmItemWidth 400 the shift is 20 px.
        val resizeOffset: Double = (resizer * index).round(3)
        val warpOffset: Float = truncate(
            (alarmItemWidth * resizeOffset / 2.0)
        ).toFloat()
        // A share of half the card duration: index 2 of 4 gets 3/4 of cardItem/2.
        val moveDuration: Long = (
                (index + 1).toFloat() / total
                * (durations.cardItem / 2)
                ).toLong()

        // The start and end scale are equal, so the item stays shrunk for the whole move.
        val scaleAnime = ScaleAnimation(
            1f - resizeOffset.toFloat(), 1f - resizeOffset.toFloat(),
            1f - resizeOffset.toFloat(), 1f - resizeOffset.toFloat()
        )
        val transAnime = TranslateAnimation(warpOffset, warpOffset, -(index * 100).toFloat(), 0f)
        val interpolator = DecelerateInterpolator(1f)
        duration = moveDuration
        this.interpolator = interpolator
        addAnimation(scaleAnime)
        addAnimation(transAnime)
    }
}
