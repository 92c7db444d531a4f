/*
 * Decodes a reading from a Deserializer: timestamp, dose info, then dose rate and count rate as
 * floats widened to Double, then one state byte.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.Deserializer
import com.brinovan.accurad.raiden.bluetooth.toComparableInt

fun toSedPrd15Kev(binaryReader: Deserializer) : SedPrd15Kev {
    val measurement = toSedPrd15KevMeasurement(binaryReader)
    // The state byte follows the measurement in the stream, so it must be read after it.
    val state = binaryReader.readByte().toComparableInt()
    return SedPrd15Kev(state, measurement)
}

fun toSedPrd15KevMeasurement(binaryReader: Deserializer) : SedPrd15Kev.Measurement {
    val dt = toDateTime(binaryReader)
    val dose = binaryReader.toDoseInfo()
    val doseRate = binaryReader.readSingle().toDouble()
    val countRate = binaryReader.readSingle().toDouble()
    return SedPrd15Kev.Measurement(doseRate, countRate, dt, dose)
}
