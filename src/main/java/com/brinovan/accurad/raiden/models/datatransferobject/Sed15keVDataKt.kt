/*
 * Converts Sed15keVData to and from a fixed 26-byte record of four floats, one 16-bit unsigned
 * value and two more floats. toByteArray and toSed15keVData must keep the same field order.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.Deserializer
import java.io.ByteArrayInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Equality by encoded bytes, so 0.0f and -0.0f in the same field count as different.
 */
fun Sed15keVData.isSameWith(other : Sed15keVData) : Boolean {
    return toByteArray().contentEquals(other.toByteArray())
}

fun ByteArray.toSed15keVData(): Sed15keVData {
    val inputStream = ByteArrayInputStream(this)
    val binaryReader = Deserializer(inputStream)
    // Arguments are read in the order toByteArray writes them, so the ushort sits at byte offset
    // 16.
    return Sed15keVData(
        binaryReader.readSingle(),
        binaryReader.readSingle(),
        binaryReader.readSingle(),
        binaryReader.readSingle(),
        binaryReader.readUShort(),
        binaryReader.readSingle(),
        binaryReader.readSingle()
    )
}

fun Sed15keVData.toByteArray(): ByteArray {
    return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(this.kpAdjustmentFactor).array() +
        ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(this.k20pAdjustmentFactor).array() +
        ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(this.k21pAdjustmentFactor).array() +
        ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(this.doseRateSaturationThreshold).array() +
        ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(this.doseRateSaturationThresholdForANSI.toShort()).array() +
        ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(this.countRateSaturationThreshold).array() +
        ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(this.measurementFilteringFactor).array()

}
