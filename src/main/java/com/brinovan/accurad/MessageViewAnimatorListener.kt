/*
 * Animator listener that removes the message text view from its parent on the first repeat and
 * then detaches itself; start, end and cancel do nothing.
 */
package com.brinovan.accurad

import android.animation.Animator
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

class MessageViewAnimatorListener(
    private val parent: ConstraintLayout,
    private val messageTextView: TextView
) : Animator.AnimatorListener {

    override fun onAnimationRepeat(animation: Animator?) {
        parent.removeView(messageTextView)
        // Detaching here stops later repeats from removing the view again. An animation that only
        // ends or is cancelled leaves the view in place.
        animation?.removeListener(this)
    }

    override fun onAnimationCancel(animation: Animator?) {
    }

    override fun onAnimationEnd(animation: Animator?) {
    }

    override fun onAnimationStart(animation: Animator?) {
    }
}
