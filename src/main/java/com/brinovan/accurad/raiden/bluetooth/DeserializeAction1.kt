package com.brinovan.accurad.raiden.bluetooth

/**
 * The info argument is ignored; only the readByte call sets what is consumed.
 */
object DeserializeAction1 : (Deserializer, DeserializeInfo) -> Byte {
    override fun invoke(deserializer: Deserializer, info: DeserializeInfo) = deserializer.readByte()
}
