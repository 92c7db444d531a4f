/*
 * Reads a Short with the deserializer's readInt16; info is ignored.
 */
package com.brinovan.accurad.raiden.bluetooth

object DeserializeInt16 : (Deserializer, DeserializeInfo) -> Short {
    override fun invoke(deserializer: Deserializer, info: DeserializeInfo) = deserializer.readInt16()
}
