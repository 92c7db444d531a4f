/*
 * Drags a SwipeContainer sideways with the finger and snaps it open or closed when the touch ends.
 * ACTION_DOWN records the start position and the offset between view and finger. MOVE shifts the
 * view, and UP, CANCEL or button release decide the final state. Every path returns false.
 */
package com.brinovan.accurad.raphael.shared

import android.content.Context
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt

class SwipeListener(private val context: Context) : View.OnTouchListener {
    /**
     * Offsets from the raw touch point to the view's position, so rawX + dX is the x that keeps
     * the finger at the same spot on the view.
     */
    var dY = 0f
    var dX = 0f
    var startX = 0f
    var lastAction = 0
    var width = 0

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (v == null || event == null) {
            return false
        }

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The view width at touch-down sets the snap threshold in toggleMenu.
                width = v.width.toInt()
                startX = v.x
                dX = v.x - event.rawX
                dY = v.y - event.rawY
                lastAction = MotionEvent.ACTION_DOWN
            }

            MotionEvent.ACTION_BUTTON_RELEASE -> {
                toggleMenu(v)
            }

            MotionEvent.ACTION_MOVE -> {
                showMovement(v, event)
            }

            MotionEvent.ACTION_CANCEL -> {
                toggleMenu(v)
            }

            MotionEvent.ACTION_UP -> {
                toggleMenu(v)
            }

            else -> return false
        }
        return false
    }

    private fun toggleMenu(v: View) {
        if (v !is SwipeContainer) {
            return
        }

        // The drag distance goes through pxToDp and is compared with width / 25. For example,
        // width 500 gives a threshold of 20. Past the threshold the state flips; otherwise the
        // view snaps back to its current state.
        if (pxToDp(abs(startX - v.x).toInt()) > width / 25) {
            if (v.swipeState == SwipeContainer.SwipeState.CLOSED) {
                v.showMenu()
            } else {
                v.hideMenu()
            }
        } else {
            if (v.swipeState == SwipeContainer.SwipeState.CLOSED) {
                v.hideMenu()
            } else {
                v.showMenu()
            }
        }
    }

    private fun showMovement(v: View, event: MotionEvent) {
        if (v !is SwipeContainer) {
            return
        }
        getDistance(v, event)

        // This local shadows the width field. An open container follows the finger only while x
        // stays left of 0.
        val width = 0f
        val x = event.rawX + dX
        // A closed container moves only left and an open one only right, so each drag can only
        // head toward the other state.
        if (v.swipeState == SwipeContainer.SwipeState.CLOSED) {
            if (v.x > x) {
                v.x = x
            }
        } else {
            if (x < width) {
                if (v.x < x) {
                    v.x = x
                }
            }
        }

        lastAction = MotionEvent.ACTION_MOVE
    }

    /**
     * Straight-line distance between the view's current position and where the finger offsets
     * would place it.
     */
    private fun getDistance(myView: View, event: MotionEvent): Float {
        return sqrt(
            (event.rawX + dX - myView.x).pow(2) +
                    (event.rawY + dY - myView.y).pow(2)
        )
    }


}
