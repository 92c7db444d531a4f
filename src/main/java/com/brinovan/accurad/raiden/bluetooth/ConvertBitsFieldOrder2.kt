/*
 * Returns the sortOrder from the callable's first BitConfig annotation, or null if no BitConfig is
 * present.
 */
package com.brinovan.accurad.raiden.bluetooth

import kotlin.reflect.KCallable

object ConvertBitsFieldOrder2 : (KCallable<*>) -> Comparable<*>? {
    override fun invoke(it: KCallable<*>) = it.annotations.filterIsInstance<BitConfig>().firstOrNull()?.sortOrder
}
