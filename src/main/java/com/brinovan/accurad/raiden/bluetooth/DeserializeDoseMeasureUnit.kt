/*
 * Reads a DoseMeasureUnit with readDoseMeasureUnit; info is ignored, so no size or index from the
 * annotation affects the read.
 */
package com.brinovan.accurad.raiden.bluetooth

import com.brinovan.accurad.raiden.models.datatransferobject.DoseMeasureUnit

object DeserializeDoseMeasureUnit : (Deserializer, DeserializeInfo) -> DoseMeasureUnit {
    override fun invoke(deserializer: Deserializer, info: DeserializeInfo) = deserializer.readDoseMeasureUnit()
}
