/*
 * Reads a Long with the deserializer's readLong; info is not used.
 */
package com.brinovan.accurad.raiden.bluetooth

object DeserializeLong : (Deserializer, DeserializeInfo) -> Long {
    override fun invoke(deserializer: Deserializer, info: DeserializeInfo) = deserializer.readLong()
}
