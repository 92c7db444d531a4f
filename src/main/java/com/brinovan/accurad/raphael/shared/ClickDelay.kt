/*
 * Runs a block at once, then ignores calls until the delay (750 ms unless changed) has passed. The
 * delay is posted on a Handler.
 */
package com.brinovan.accurad.raphael.shared

import android.os.Handler

class ClickDelay {
    private var delay: Long = 750
    private var isEnabled = true

    fun delay(value: Long): ClickDelay {
        this.delay = value
        return this
    }

    fun perform(block: () -> Unit): ClickDelay {
        if (!isEnabled) return this

        isEnabled = false
        block()

        Handler().postDelayed({
            isEnabled = true
        }, delay)
        return this
    }
}
