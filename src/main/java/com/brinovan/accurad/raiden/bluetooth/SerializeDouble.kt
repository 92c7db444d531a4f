/*
 * Casts the value to Double and writes a four-byte little-endian float.
 */
package com.brinovan.accurad.raiden.bluetooth

object SerializeDouble : (Serializer, Any) -> Unit {
    override fun invoke(serializer: Serializer, value: Any) = serializer.writeFromDouble(value as Double)
}
