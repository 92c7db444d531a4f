/*
 * Reads a ButtonState through the deserializer's readButtonState; the info argument plays no part
 * in the read.
 */
package com.brinovan.accurad.raiden.bluetooth

import com.brinovan.accurad.raiden.models.datatransferobject.ButtonState

object DeserializeButtonState : (Deserializer, DeserializeInfo) -> ButtonState {
    override fun invoke(deserializer: Deserializer, info: DeserializeInfo) = deserializer.readButtonState()
}
