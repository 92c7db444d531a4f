/*
 * Writes the value as a ByteArray; any other type throws ClassCastException.
 */
package com.brinovan.accurad.raiden.bluetooth

object SerializeByteArray : Function2<Serializer, Any, Unit> {
    override fun invoke(serializer: Serializer, value: Any) {
        serializer.writeByteArray(value as ByteArray)
    }
}
