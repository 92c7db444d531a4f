/*
 * Returns the Int from the deserializer's readInt16ToInt; info is unused.
 */
package com.brinovan.accurad.raiden.bluetooth

object DeserializeInt16ToInt : (Deserializer, DeserializeInfo) -> Int {
    override fun invoke(deserializer: Deserializer, info: DeserializeInfo) = deserializer.readInt16ToInt()
}
