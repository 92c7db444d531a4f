/*
 * Always returns false, whatever state it is asked about.
 */
package com.brinovan.accurad.prd

internal object AlarmHistoryNeverCancelled: () -> Boolean {
    override fun invoke(): Boolean = false
}
