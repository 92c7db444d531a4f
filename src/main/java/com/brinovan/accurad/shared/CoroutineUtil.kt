package com.brinovan.accurad.shared

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

/**
 * Alarm timer handling is running on this thread.
 */
private val timerDispatcher: ExecutorCoroutineDispatcher = newSingleThreadContext("accurad.timer.dispatcher")

/**
 * Timer scope running on [timerDispatcher].
 *
 * NOTE: Use it only for timer handling.
 */
private val timerScope = CoroutineScope(Job() + timerDispatcher)

/**
 * Coroutine scope to be used, when all codes must run on UIThread.
 */
@get:JvmName("uiScope")
val uiScope = CoroutineScope(Dispatchers.Main)

fun getUiScope(): CoroutineScope = uiScope

/**
 * Starts the new timer.
 *
 * @param delayMillis   Delay for starting the timer.
 * @param repeatMillis  Delay for running the timer action.
 * @param isCancelled   Block for getting the indicator to stop repeating.
 *                      The action only runs while this block is given and returns false.
 * @param action        Action to be performed when the timer expires.
 *
 * @return A [Job] object, that can be used for stopping the timer.
 */
fun startTimer(
    delayMillis: Long = 0,
    repeatMillis: Long = 0,
    isCancelled: (() -> Boolean)? = null,
    action: () -> Unit
): Job {
    // All timers share one dispatcher thread, so a slow isCancelled block delays every other
    // timer. The action itself is posted to the main thread.
    return timerScope.launch {
        delay( delayMillis )

        // If repeatMillis is zero or less, the action runs at most once after delayMillis. In both
        // branches a null isCancelled means the action never runs.
        if (repeatMillis > 0)
            // isCancelled is checked again before each run. For example, delay 1000 and repeat
            // 1000 run the action at 1 s, 2 s, 3 s and so on until it returns true.
            while (isCancelled != null && isCancelled().not()) {
                performTimerAction( action )
                delay(repeatMillis)
            }
        else if (isCancelled != null && isCancelled().not())
            performTimerAction( action )
    }
}

/**
 * Runs the *block* of code on the UIThread.
 *
 * @param block Code to be run on the UIThread.
 */
private fun performTimerAction(block: () -> Unit) {
    // The timer thread only posts the block and does not wait for it to finish.
    uiScope.launch {
        block()
    }
}
