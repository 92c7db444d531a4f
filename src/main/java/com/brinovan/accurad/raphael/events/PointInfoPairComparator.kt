/*
 * Orders pairs by the integer value of the stringOrder text of each pair's second element.
 */
package com.brinovan.accurad.raphael.events

import java.math.BigInteger

internal class PointInfoPairComparator<T> : Comparator<T> {
  override fun compare(o1: T, o2: T): Int {
    val dbl1 = (o1 as Pair<*, EventsGradientMapPointInfo>).second
    val dbl2 = (o2 as Pair<*, EventsGradientMapPointInfo>).second
    // BigInteger compares by value, so "9" sorts before "10"; text that is not an integer throws
    // NumberFormatException.
    return compareValues(BigInteger(stringOrder(dbl1)), BigInteger(stringOrder(dbl2)))
  }

}
