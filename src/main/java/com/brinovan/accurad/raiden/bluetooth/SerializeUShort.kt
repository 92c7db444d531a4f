/*
 * Casts the value to UShort and passes it to writeFromUShort.
 */
package com.brinovan.accurad.raiden.bluetooth

object SerializeUShort : Function2<Serializer, Any, Unit> {
    override fun invoke(serializer: Serializer, value: Any) {
        serializer.writeFromUShort(value as UShort)
    }
}
