/*
 * Reads a UInt with the deserializer's readUInt32, without using info.
 */
package com.brinovan.accurad.raiden.bluetooth

object DeserializeUInt32 : (Deserializer, DeserializeInfo) -> UInt {
    override fun invoke(deserializer: Deserializer, info: DeserializeInfo) = deserializer.readUInt32()
}
