/*
 * Returns null without touching the serializer or the value.
 */
package com.brinovan.accurad.raiden.bluetooth

object SerializeNullValue15 : Function2<Serializer, Any, Nothing?> {
    override fun invoke(serializer: Serializer, value: Any): Nothing? {
        return null
    }
}
