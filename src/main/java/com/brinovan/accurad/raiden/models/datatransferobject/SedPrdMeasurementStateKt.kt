/*
 * Decodes the measurement state from a 16-bit algorithm state followed by one state byte; reading
 * them in the other order would misalign both values.
 */
@file:JvmName("SedPrdMeasurementStateKt")

package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.Deserializer
import com.brinovan.accurad.raiden.bluetooth.toComparableInt

internal fun toSedPrdMeasurementState(binaryReader: Deserializer): SedPrdMeasurementState {
    val prdAlgorithmState = binaryReader.readInt16().toInt()
    val prdState = binaryReader.readByte().toComparableInt()

    return SedPrdMeasurementState(prdAlgorithmState, prdState)
}
