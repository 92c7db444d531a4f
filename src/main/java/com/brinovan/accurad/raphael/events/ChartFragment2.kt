/*
 * Compares items by their ChartPoint x, and a non-ChartPoint argument throws ClassCastException.
 */
package com.brinovan.accurad.raphael.events

import com.brinovan.accurad.raphael.models.ChartPoint

class ChartFragment2<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as ChartPoint).x, (b as ChartPoint).x)
}
