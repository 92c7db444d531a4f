/*
 * Casts the value to Short and passes it to writeFromInt16.
 */
package com.brinovan.accurad.raiden.bluetooth

object SerializeInt16 : Function2<Serializer, Any, Unit>{
    override fun invoke(serializer: Serializer, value: Any) {
        serializer.writeFromInt16(value as Short)
    }
}
