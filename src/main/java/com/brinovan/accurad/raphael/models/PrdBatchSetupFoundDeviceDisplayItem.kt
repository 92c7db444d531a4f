package com.brinovan.accurad.raphael.models

import android.animation.ObjectAnimator
import com.brinovan.accurad.raphael.shared.CollectionItem

/**
 * Represents a found device in batch setup screen.
 *
 * @param id Device's id.
 * @param nameText Device's name.
 * @param statusText Device's current status text.
 * @param isLoading True while the device is being processed.
 */
data class PrdBatchSetupFoundDeviceDisplayItem(override val id: String = "",
                                               val nameText: String = "",
                                               var statusText: String = "",
                                               var isLoading: Boolean = false) : CollectionItem(id) {

    /**
     * Declared outside the constructor, so equals, hashCode, toString and copy ignore it; a copied
     * item starts with no animator.
     */
    internal var loadingViewObjectAnimator: ObjectAnimator? = null
}
