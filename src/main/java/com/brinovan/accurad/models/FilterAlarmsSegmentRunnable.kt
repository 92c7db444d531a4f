/*
 * Runnable that hands the list fixed at construction to the callback.
 */
package com.brinovan.accurad.models

class FilterAlarmsSegmentRunnable<T>(private val callback: (list: List<T>) -> Unit, private val filtered: List<T>) : Runnable {
    override fun run() {
        callback.invoke(filtered)
    }
}
