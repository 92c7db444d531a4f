/*
 * Reports the dose-history fragment as idle exactly when it holds no query handler.
 */
package com.brinovan.accurad.prd

import com.brinovan.accurad.raphael.prd.DoseHistoryFragment

internal class DoseHistoryIdleCheck(private val fragment: DoseHistoryFragment): () -> Boolean {
    override fun invoke(): Boolean = fragment.queryHandler() == null
}
