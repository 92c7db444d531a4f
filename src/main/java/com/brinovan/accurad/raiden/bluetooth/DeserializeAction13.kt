package com.brinovan.accurad.raiden.bluetooth

import com.brinovan.accurad.raiden.models.datatransferobject.ButtonState

/**
 * The info argument is ignored; the Deserializer alone decides how the state is read.
 */
object DeserializeAction13 : (Deserializer, DeserializeInfo) -> ButtonState {
    override fun invoke(deserializer: Deserializer, info: DeserializeInfo) = deserializer.readButtonState()
}
