/*
 * Writes the value as a Float; other types throw ClassCastException.
 */
package com.brinovan.accurad.raiden.bluetooth

object SerializeFloat : Function2<Serializer, Any, Unit> {
    override fun invoke(serializer: Serializer, value: Any) {
        serializer.writeFromFloat(value as Float)
    }
}
