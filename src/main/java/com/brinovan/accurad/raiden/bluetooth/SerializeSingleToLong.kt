package com.brinovan.accurad.raiden.bluetooth

/**
 * Same encoding as SerializeLong: only the low four bytes of the Long are sent.
 */
object SerializeSingleToLong : (Serializer, Any) -> Unit {
    override fun invoke(serializer: Serializer, value: Any) = serializer.writeFromLong(value as Long)
}
