/*
 * Fills a found-device cell from its display item. The name and status texts are copied, and the
 * spinner shows only while the item is loading. The animator stored on the item is kept on this
 * holder's drawable and is started or cancelled as the loading state changes.
 */
@file:JvmName("PrdBatchSetupFoundDeviceItemViewHolderKt")

package com.brinovan.accurad.raphael.shared

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.drawable.RotateDrawable
import android.view.View
import com.brinovan.accurad.raphael.models.PrdBatchSetupFoundDeviceDisplayItem

const val PRD_BATCH_SETUP_FOUND_DEVICE_ITEM_VIEW_TYPE = 11055

/**
 * Returns false and touches no view when the item is null, so the caller can treat the cell as
 * unbound.
 */
fun PrdBatchSetupFoundDeviceDisplayItem?.bind(holder: PrdBatchSetupFoundDeviceItemViewHolder): Boolean {
    if (this == null) {
        return false
    }
    holder.nameTextView.text = nameText
    holder.statusTextView.text = statusText
    holder.loadingView.visibility = if (isLoading) View.VISIBLE else View.GONE
    // An animator left on another holder's drawable is cancelled, so this holder's spinner starts.
    loadingViewObjectAnimator?.let {
        if (it.target !== holder.loadingView.drawable) {
            it.cancel()
            loadingViewObjectAnimator = null
        }
    }
    // Spin the loading indicator by animating the rotate drawable's level
    if (isLoading && loadingViewObjectAnimator == null) {
        // Throws if the image's drawable is not a RotateDrawable. Levels 0 to 10000 span its full
        // rotation, so each turn takes 1000 ms and repeats without end.
        val rotateDrawable = holder.loadingView.drawable as RotateDrawable
        loadingViewObjectAnimator = ObjectAnimator.ofInt(rotateDrawable, "level", 0, 10000)
        loadingViewObjectAnimator!!.duration = 1000
        loadingViewObjectAnimator!!.repeatCount = ValueAnimator.INFINITE
        loadingViewObjectAnimator!!.start()
    } else if (!isLoading && loadingViewObjectAnimator != null) {
        loadingViewObjectAnimator?.cancel()
        loadingViewObjectAnimator = null
    }
    return true
}
