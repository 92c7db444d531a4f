/*
 * Leaves the deserializer untouched, never looks at info, and always returns null.
 */
package com.brinovan.accurad.raiden.bluetooth

object DeserializeAction18 : (Deserializer, DeserializeInfo) -> Nothing? {
    override fun invoke(deserializer: Deserializer, info: DeserializeInfo) = null
}
