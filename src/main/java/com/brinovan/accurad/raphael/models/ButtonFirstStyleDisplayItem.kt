/*
 * Display state for a collection item, made of a title plus interactive, enabled and loading
 * flags.
 */
package com.brinovan.accurad.raphael.models

import android.animation.ObjectAnimator

import com.brinovan.accurad.raphael.shared.CollectionItem

internal data class ButtonFirstStyleDisplayItem(
    override val id: String = "",
    var titleText: String = "",
    var isInteractive: Boolean = true,
    var isEnabled: Boolean = true,
    var isLoading: Boolean = false
) : CollectionItem(id) {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it, and every copy
     * starts with null.
     */
    internal var loadingViewObjectAnimator: ObjectAnimator? = null
}
