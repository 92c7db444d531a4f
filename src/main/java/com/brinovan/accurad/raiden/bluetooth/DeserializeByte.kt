/*
 * Reads a Byte with the deserializer's readByte; the info argument is not used.
 */
package com.brinovan.accurad.raiden.bluetooth

object DeserializeByte : (Deserializer, DeserializeInfo) -> Byte {
    override fun invoke(deserializer: Deserializer, info: DeserializeInfo) = deserializer.readByte()
}
