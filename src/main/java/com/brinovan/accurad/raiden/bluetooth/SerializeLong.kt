/*
 * Casts the value to Long and writes only its low four bytes.
 */
package com.brinovan.accurad.raiden.bluetooth

object SerializeLong : (Serializer, Any) -> Unit {
    override fun invoke(serializer: Serializer, value: Any) = serializer.writeFromLong(value as Long)
}
