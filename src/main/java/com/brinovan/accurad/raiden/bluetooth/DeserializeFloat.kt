package com.brinovan.accurad.raiden.bluetooth

/**
 * The info argument is ignored; unlike DeserializeSingleToLong, the value stays a Float.
 */
object DeserializeFloat : (Deserializer, DeserializeInfo) -> Float {
    override fun invoke(deserializer: Deserializer, info: DeserializeInfo) = deserializer.readSingle()
}
