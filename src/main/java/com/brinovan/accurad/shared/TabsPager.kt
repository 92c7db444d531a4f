/*
 * A ViewPager that ignores touches unless isPagingEnabled is set, so pages change only from code
 * such as setCurrentItem.
 */
package com.brinovan.accurad.shared

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class TabsPager : ViewPager {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    /**
     * Off by default.
     */
    var isPagingEnabled = false

    override fun onTouchEvent(ev: MotionEvent): Boolean = if (isPagingEnabled) super.onTouchEvent(ev) else false

    /**
     * Returning false leaves touches to the page's own views.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = if (isPagingEnabled) super.onInterceptTouchEvent(ev) else false
}
