/*
 * Wraps one suspending action so it can be queued and run in order.
 */
package com.brinovan.accurad.shared

data class SerialJob(
    val action: suspend () -> Unit
)
