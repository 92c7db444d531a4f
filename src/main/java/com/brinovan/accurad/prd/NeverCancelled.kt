package com.brinovan.accurad.prd

/**
 * Cancellation check that always reports "not cancelled"
 */
internal object NeverCancelled : () -> Boolean {
    /**
     * Lets a loader that takes a cancellation check always run to the end.
     */
    override fun invoke() = false
}
