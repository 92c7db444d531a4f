/*
 * Reports the alarm-history fragment as idle exactly when it holds no query handler.
 */
package com.brinovan.accurad.prd

import com.brinovan.accurad.raphael.prd.AlarmHistoryFragment

internal class AlarmHistoryIdleCheck(private val fragment: AlarmHistoryFragment): () -> Boolean {
    override fun invoke(): Boolean = fragment.queryHandler() == null
}
