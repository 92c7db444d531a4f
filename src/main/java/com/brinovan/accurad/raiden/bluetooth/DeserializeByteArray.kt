/*
 * Reads exactly info.size bytes through readBytes, so that annotation value fixes the array's
 * length.
 */
package com.brinovan.accurad.raiden.bluetooth

object DeserializeByteArray : (Deserializer, DeserializeInfo) -> ByteArray {
    override fun invoke(deserializer: Deserializer, info: DeserializeInfo) = deserializer.readBytes(info.size)
}
