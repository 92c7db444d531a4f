@file:JvmName("ButtonFirstStyleItemViewHolderKt")

package com.brinovan.accurad.raphael.shared

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.drawable.RotateDrawable
import android.view.View
import com.brinovan.accurad.raphael.models.ButtonFirstStyleDisplayItem

const val BUTTON_FIRST_STYLE_ITEM_VIEW_TYPE = 51120

/**
 * Returns false only for a null item, and leaves the holder untouched.
 */
internal fun bind(item: ButtonFirstStyleDisplayItem?, viewHolder: ButtonFirstStyleItemViewHolder): Boolean {
    if (item == null) return false

    viewHolder.actionButton.text = item.titleText
    viewHolder.actionButton.isClickable = item.isInteractive
    viewHolder.actionButton.isEnabled = item.isEnabled

    viewHolder.loadingView.visibility = if (item.isLoading) View.VISIBLE else View.GONE

    // The animator is stored on the item rather than the holder, so rebinding a loading item does
    // not start a second one. An animator left on another holder's drawable is cancelled here.
    val runningAnimator = item.loadingViewObjectAnimator
    if (runningAnimator != null && runningAnimator.target !== viewHolder.loadingView.drawable) {
        runningAnimator.cancel()
        item.loadingViewObjectAnimator = null
    }
    if (item.isLoading && item.loadingViewObjectAnimator == null) {
        // Throws if the loading view's drawable is not a RotateDrawable.
        val rotateDrawable = viewHolder.loadingView.drawable as RotateDrawable
        // RotateDrawable maps level 0..10000 onto its full rotation range, giving one turn per
        // 1000 ms until cancelled.
        val objectAnimator = ObjectAnimator.ofInt(rotateDrawable, "level", 0, 10000)
        objectAnimator.duration = 1000
        objectAnimator.repeatCount = ValueAnimator.INFINITE
        item.loadingViewObjectAnimator = objectAnimator
        objectAnimator.start()
    } else if(!item.isLoading && item.loadingViewObjectAnimator != null) {
        item.loadingViewObjectAnimator?.cancel()
        item.loadingViewObjectAnimator = null
    }

    return true
}

/**
 * The same bind, called on the item.
 */
@JvmName("bindTo")
internal fun ButtonFirstStyleDisplayItem?.bind(viewHolder: ButtonFirstStyleItemViewHolder) = bind(this, viewHolder)
