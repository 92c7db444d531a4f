/*
 * Casts the value to UInt and passes it to writeFromUInt32.
 */
package com.brinovan.accurad.raiden.bluetooth

object SerializeUInt32 : Function2<Serializer, Any, Unit>{
    override fun invoke(serializer: Serializer, value: Any) {
        serializer.writeFromUInt32(value as UInt)
    }
}
