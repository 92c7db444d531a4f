/*
 * Decodes a byte array into SedPrd15KevMergedMeasurementBattery. It reads a 32-bit state, then the
 * info, 15 keV, merged-measurement and battery sections from one shared Deserializer, so the call
 * order must follow the byte layout.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.Deserializer

import java.io.ByteArrayInputStream

fun ByteArray.toSedPrd15KevMergedMeasurementBattery(): SedPrd15KevMergedMeasurementBattery {
    val inputStream = ByteArrayInputStream(this)
    val deserializer = Deserializer(inputStream)

    val state = deserializer.readInt32()
    val info = toSedPrdInfo(deserializer)
    val kev = toSedPrd15Kev(deserializer)
    val mergedMeasurement = toMergedMeasurement(deserializer)
    val battery = toBattery(deserializer)

    // Closes the reader before its underlying stream, once every section has been read.
    deserializer.close()
    inputStream.close()

    return SedPrd15KevMergedMeasurementBattery(
        state = state,
        sedPrdInfo = info,
        sedPrd15Kev = kev,
        mergedMeasurement = mergedMeasurement,
        battery = battery
    )
}
