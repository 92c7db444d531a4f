/*
 * Adapts a no-argument completion lambda to Runnable, calling it on each run.
 */
package com.brinovan.accurad.database

internal class InsertDoseRateRunnable(private val completion: () -> Unit) : Runnable {
    override fun run() {
        completion()
    }
}
