/*
 * Casts the value to Int and writes its low 16 bits little-endian.
 */
package com.brinovan.accurad.raiden.bluetooth

object SerializeInt16ToInt : (Serializer, Any) -> Unit {
    override fun invoke(serializer: Serializer, value: Any) = serializer.writeFromInt16ToInt(value as Int)
}
