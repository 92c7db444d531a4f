/*
 * A RelativeLayout that opens by shifting itself left by a third of its width and closes by going
 * back to x = 0. swipeState records which of the two it last did.
 */
package com.brinovan.accurad.raphael.shared

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

class SwipeContainer : RelativeLayout {

    var swipeState = SwipeState.CLOSED

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    enum class SwipeState {
        CLOSED, OPEN
    }

    fun showMenu() {
        // Integer division runs first. For example, a width of 301 gives 100, so x becomes -100.
        val percentage = (this.width / 3).toFloat()
        this.x = 0f - percentage
        swipeState = SwipeState.OPEN
    }

    fun hideMenu() {
        this.x = 0f
        swipeState = SwipeState.CLOSED
    }

}
