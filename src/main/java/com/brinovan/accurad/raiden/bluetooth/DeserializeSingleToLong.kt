/*
 * Returns the Long that the deserializer's readSingleToLong yields; the info argument is ignored.
 */
package com.brinovan.accurad.raiden.bluetooth

object DeserializeSingleToLong : (Deserializer, DeserializeInfo) -> Long {
    override fun invoke(deserializer: Deserializer, info: DeserializeInfo) = deserializer.readSingleToLong()
}
