/*
 * Reads a SystemState through the deserializer's readSystemState; the info argument takes no part
 * in the read.
 */
package com.brinovan.accurad.raiden.bluetooth

import com.brinovan.accurad.raiden.models.datatransferobject.SystemState

object DeserializeSystemState : (Deserializer, DeserializeInfo) -> SystemState {
    override fun invoke(deserializer: Deserializer, info: DeserializeInfo) = deserializer.readSystemState()
}
