/*
 * Keeps chart display item lists in one process-wide map keyed by string. push ignores an empty
 * key and returns false, pull returns null when nothing is stored, and remove-all reports whether
 * anything was cleared.
 */
package com.brinovan.accurad.models

import com.brinovan.accurad.raphael.models.ChartDisplayItem

private val inMemoryChartDisplayItems = mutableMapOf<String, List<ChartDisplayItem>>()

fun pushChartDisplayItemsInMemoryWith(key: String, value: List<ChartDisplayItem>): Boolean {
    if (key.isEmpty()) {
        return false
    }
    inMemoryChartDisplayItems[key] = value
    return true
}

fun pullChartDisplayItemsFromMemoryFor(key: String): List<ChartDisplayItem>? {
    return inMemoryChartDisplayItems[key]
}

fun removeAllChartDisplayItemsInMemory(): Boolean {
    if (inMemoryChartDisplayItems.isNotEmpty()) {
        inMemoryChartDisplayItems.clear()
        return true
    }
    return false
}
