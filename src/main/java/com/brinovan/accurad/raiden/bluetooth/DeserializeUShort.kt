/*
 * Reads a UShort through the deserializer's readUShort; info is ignored.
 */
package com.brinovan.accurad.raiden.bluetooth

object DeserializeUShort : (Deserializer, DeserializeInfo) -> UShort {
    override fun invoke(deserializer: Deserializer, info: DeserializeInfo) = deserializer.readUShort()
}
