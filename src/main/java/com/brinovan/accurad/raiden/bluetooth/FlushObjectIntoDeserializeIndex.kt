/*
 * Returns the index of the first DeserializeInfo annotation on the callable as a sort key, or null
 * when it carries none.
 */
package com.brinovan.accurad.raiden.bluetooth

import kotlin.reflect.KCallable

object FlushObjectIntoDeserializeIndex : Function1<KCallable<*>, Comparable<*>?> {
    override fun invoke(it: KCallable<*>): Comparable<*>? {
        return it.annotations.firstOrNull { annotation -> annotation is DeserializeInfo }
                ?.let { deserialize -> deserialize as DeserializeInfo }
                ?.index
    }
}
