/*
 * Casts the value to Int and writes only its low byte.
 */
package com.brinovan.accurad.raiden.bluetooth

object SerializeByteToInt : (Serializer, Any) -> Unit {
    override fun invoke(serializer: Serializer, value: Any) = serializer.writeFromByteToInt(value as Int)
}
