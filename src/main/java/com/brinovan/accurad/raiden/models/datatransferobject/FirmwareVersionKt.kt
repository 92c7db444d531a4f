/*
 * Compares two dotted version strings numerically and logs the outcome in debug builds. Each
 * string is split into parts and padded with zeros to equal length. Each is then folded into one
 * weighted number, and the two numbers are ordered.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.shared.isDebug
import com.brinovan.accurad.raiden.shared.log

fun compare(lhsVersion: String, rhsVersion: String): ComparisonResult? {
    // Returns null if any part fails to parse as a Double, e.g. "1.x.3".
    fun toListOfDouble(version: String): List<Double>? {
        val parts = version.split(".")
        return parts
            .mapNotNull { it.toDoubleOrNull() }
            .let { list -> if (list.count() == parts.count()) list else null }
    }

    // Folds the components, last one first, into a single weighted number
    fun toDouble(list: List<Double>): Double {
        // Example: [1, 2, 3] reversed is [3, 2, 1], giving 3 + 2·1000 + 1·1000000 = 1002003.
        return list.reversed().foldIndexed(0.0) { index, acc, value ->
            acc + value * Math.pow(1000.0, index.toDouble())
        }
    }

    val lhsToDoubleList = toListOfDouble(lhsVersion) ?: return null
    val rhsToDoubleList = toListOfDouble(rhsVersion) ?: return null
    val count = Math.max(lhsToDoubleList.count(), rhsToDoubleList.count())

    // Trailing zeros make "1.2" and "1.2.0" both [1, 2, 0], so they compare as ORDERED_SAME
    // instead of 1002 versus 1002000.
    val normalizedLhs = lhsToDoubleList + (1..count).map { 0.0 }.drop(lhsToDoubleList.count())
    val normalizedRhs = rhsToDoubleList + (1..count).map { 0.0 }.drop(rhsToDoubleList.count())

    return toDouble(normalizedLhs).let { toDoubleLhs ->
        val toDoubleRhs = toDouble(normalizedRhs)
        // A smaller lhs gives ORDERED_ASCENDING; the null branch is reached only when a "NaN" part
        // makes both comparisons false.
        if (toDoubleLhs == toDoubleRhs) ComparisonResult.ORDERED_SAME
        else if (toDoubleLhs < toDoubleRhs) ComparisonResult.ORDERED_ASCENDING
        else if (toDoubleLhs > toDoubleRhs) ComparisonResult.ORDERED_DESCENDING
        else null
    }.also { compareResult ->
        isDebug().run {
            // Logs only when isDebug() is true, with a separate message for a null result.
            this.takeIf { it }?.also {
                compareResult?.let {
                    log("lhsVersion ($lhsVersion) is ${it.text()} rhsVersion ($rhsVersion)")
                } ?: log("comparison result for lhsVersion ($lhsVersion) and rhsVersion ($rhsVersion) is NULL")
            }
        }
    }
}
