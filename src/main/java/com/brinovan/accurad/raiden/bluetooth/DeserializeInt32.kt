/*
 * Reads an Int through the deserializer's readInt32, ignoring info.
 */
package com.brinovan.accurad.raiden.bluetooth

object DeserializeInt32 : (Deserializer, DeserializeInfo) -> Int {
    override fun invoke(deserializer: Deserializer, info: DeserializeInfo) = deserializer.readInt32()
}
