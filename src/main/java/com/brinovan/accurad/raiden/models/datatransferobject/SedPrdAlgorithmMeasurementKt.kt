/*
 * Decodes one measurement from two single-precision values, count rate then dose rate, widening
 * each to Double; swapping the two reads would swap the fields.
 */
@file:JvmName("SedPrdAlgorithmMeasurementKt")

package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.Deserializer

internal fun toSedPrdAlgorithmMeasurement(binaryReader: Deserializer): SedPrdAlgorithmMeasurement {
    val countRate = binaryReader.readSingle().toDouble()
    val doseRate = binaryReader.readSingle().toDouble()

    return SedPrdAlgorithmMeasurement(countRate, doseRate)
}
