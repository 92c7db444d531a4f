/*
 * Decodes a SedPrdAlgorithm by reading its parts from the Deserializer in a fixed order, with each
 * measurement using up its own bytes before the next is read.
 */
@file:JvmName("SedPrdAlgorithmKt")

package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.Deserializer

internal fun toSedPrdAlgorithm(binaryReader: Deserializer): SedPrdAlgorithm {
    val coarseMeasurement = toSedPrdAlgorithmMeasurement(binaryReader)
    val fineMeasurement = toSedPrdAlgorithmMeasurement(binaryReader)
    val instantaneousMeasurement = toSedPrdAlgorithmInstantaneousMeasurement(binaryReader)
    // Read after the three measurements; the single-precision value is widened to Double.
    val thrScaleCorr = binaryReader.readSingle().toDouble()

    return SedPrdAlgorithm(
            coarseMeasurement, fineMeasurement, instantaneousMeasurement,
            thrScaleCorr
    )
}
