/*
 * Casts the value to Int and passes it to writeFromInt32.
 */
package com.brinovan.accurad.raiden.bluetooth

object SerializeInt32 : Function2<Serializer, Any, Unit>{
    override fun invoke(serializer: Serializer, value: Any) {
        serializer.writeFromInt32(value as Int)
    }
}
