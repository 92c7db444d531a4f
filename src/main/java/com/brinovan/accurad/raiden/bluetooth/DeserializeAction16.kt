package com.brinovan.accurad.raiden.bluetooth

/**
 * The info argument is ignored; unlike DeserializeAction6, the value stays a Float.
 */
object DeserializeAction16 : (Deserializer, DeserializeInfo) -> Float {
    override fun invoke(deserializer: Deserializer, info: DeserializeInfo) = deserializer.readSingle()
}
