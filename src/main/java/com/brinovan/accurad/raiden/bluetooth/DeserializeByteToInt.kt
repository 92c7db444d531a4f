/*
 * Returns the Int from the deserializer's readByteToComparableInt; info does not affect the read.
 */
package com.brinovan.accurad.raiden.bluetooth

object DeserializeByteToInt : (Deserializer, DeserializeInfo) -> Int {
    override fun invoke(deserializer: Deserializer, info: DeserializeInfo) = deserializer.readByteToComparableInt()
}
