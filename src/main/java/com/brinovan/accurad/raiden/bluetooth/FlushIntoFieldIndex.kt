/*
 * Yields the index of the callable's first DeserializeInfo annotation as a Comparable key, or null
 * when that annotation is absent.
 */
package com.brinovan.accurad.raiden.bluetooth

import kotlin.reflect.KCallable

object FlushIntoFieldIndex : (KCallable<*>) -> Comparable<*>? {
    override fun invoke(it: KCallable<*>) = it.annotations.filterIsInstance<DeserializeInfo>().firstOrNull()?.index
}
