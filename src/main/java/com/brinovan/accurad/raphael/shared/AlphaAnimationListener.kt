/*
 * Sets a view's alpha to the given start value when an animation starts and to zero when it ends,
 * so the view is left invisible.
 */
package com.brinovan.accurad.raphael.shared

import android.util.Log
import android.view.View
import android.view.animation.Animation

class AlphaAnimationListener(private val view:View, private val startAlpha:Float) :Animation.AnimationListener{
    override fun onAnimationRepeat(p0: Animation?) {
        Log.d("test","test")
    }

    override fun onAnimationEnd(p0: Animation?) {
        view.alpha = 0f;

    }

    override fun onAnimationStart(p0: Animation?) {
        view.alpha = startAlpha;

    }

}
