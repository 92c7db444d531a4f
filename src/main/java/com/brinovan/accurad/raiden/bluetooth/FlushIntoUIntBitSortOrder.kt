/*
 * Returns the sortOrder of the callable's first BitConfig annotation, or null when none is
 * present, usable as a sort key.
 */
package com.brinovan.accurad.raiden.bluetooth

import kotlin.reflect.KCallable

object FlushIntoUIntBitSortOrder : Function1<KCallable<*>, Comparable<*>?> {
    override fun invoke(it: KCallable<*>): Comparable<*>? {
        return it.annotations.firstOrNull { annotation -> annotation is BitConfig }
                ?.let { annotation -> annotation as BitConfig }
                ?.sortOrder
    }
}
