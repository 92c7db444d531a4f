/*
 * Decodes a SedPrdInfo by reading its fields in stream order. Nested structures go to their own
 * decoders, which advance the same Deserializer, so every read depends on the one before it.
 */
@file:JvmName("SedPrdInfoKt")

package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.Deserializer

internal fun toSedPrdInfo(binaryReader: Deserializer): SedPrdInfo {
    val algorithm = toSedPrdAlgorithm(binaryReader)
    val measurementState = toSedPrdMeasurementState(binaryReader)
    val identifier = binaryReader.readUInt32()
    val detectedCount = binaryReader.readUInt32()
    val detectedCountCorr = binaryReader.readUInt32()
    // Widening the unsigned 32-bit value to Long keeps durations above Int.MAX_VALUE positive.
    val duration = binaryReader.readUInt32().toLong()
    val dateTime = toDateTime(binaryReader)

    return SedPrdInfo(
            algorithm, measurementState, identifier, detectedCount, detectedCountCorr,
            duration, dateTime
    )
}
