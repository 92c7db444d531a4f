/*
 * Decodes one instantaneous measurement from a Deserializer: two unsigned 32-bit counts, then two
 * single-precision floats widened to Double.
 */
@file:JvmName("SedPrdAlgorithmInstantaneousMeasurementKt")

package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.Deserializer

fun toSedPrdAlgorithmInstantaneousMeasurement(binaryReader: Deserializer): SedPrdAlgorithmInstantaneousMeasurement {
    // Arguments are evaluated in written order, which fixes the field order read from the stream.
    return SedPrdAlgorithmInstantaneousMeasurement(
        count = binaryReader.readUInt32(),
        countCorr = binaryReader.readUInt32(),
        doseRate = binaryReader.readSingle().toDouble(),
        doseRateCorr = binaryReader.readSingle().toDouble()
    )
}
