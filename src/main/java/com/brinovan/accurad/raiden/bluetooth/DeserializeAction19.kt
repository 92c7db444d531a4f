package com.brinovan.accurad.raiden.bluetooth

/**
 * The info argument is ignored; only the readUShort call sets what is consumed.
 */
object DeserializeAction19 : (Deserializer, DeserializeInfo) -> UShort {
    override fun invoke(deserializer: Deserializer, info: DeserializeInfo) = deserializer.readUShort()
}
