/*
 * Rounds a Double to a count of decimals, ties going to even.
 */
package com.brinovan.accurad.prdtools

fun Double.round(decimals: Int): Double {
    var multiplier = 1.0
    repeat(decimals) { multiplier *= 10 }
    return Math.rint(this * multiplier) / multiplier
}
