/*
 * Writes the value, cast to Byte, through the serializer's byte writer.
 */
package com.brinovan.accurad.raiden.bluetooth

object SerializeByte : Function2<Serializer, Any, Unit> {
    override fun invoke(serializer: Serializer, value: Any) {
        serializer.writeFromByte((value as Byte))
    }
}
