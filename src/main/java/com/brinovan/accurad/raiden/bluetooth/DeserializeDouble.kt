/*
 * Reads a Double through the deserializer's readDouble, without consulting info.
 */
package com.brinovan.accurad.raiden.bluetooth

object DeserializeDouble : (Deserializer, DeserializeInfo) -> Double {
    override fun invoke(deserializer: Deserializer, info: DeserializeInfo) = deserializer.readDouble()
}
