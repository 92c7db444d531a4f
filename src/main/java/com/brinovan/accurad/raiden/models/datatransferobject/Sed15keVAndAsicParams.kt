/*
 * Reads and writes a fixed binary record that pairs 15 keV sensor parameters with ASIC parameters.
 * Decoding passes one Deserializer through private readers that mirror the nesting of the data
 * classes, so fields are read in the same order that the matching toByteArray writers emit them.
 * Writing joins little-endian pieces: 20 bytes of sensor data, then 24 bytes of ASIC data. A
 * change to any field's order or width must be made on both sides.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.Deserializer
import java.io.ByteArrayInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

data class Sed15keVAndAsicParams(
    val sed15keV: Sed15keVParams = Sed15keVParams(),
    val asic: AsicParams = AsicParams()
)

/**
 * Sensor parameters are read before ASIC parameters because Kotlin evaluates constructor arguments
 * left to right.
 */
fun ByteArray.toSed15keVAndAsicParams(): Sed15keVAndAsicParams {
    val byteArrayInputStream = ByteArrayInputStream(this)
    val deserializer = Deserializer(byteArrayInputStream)
    return Sed15keVAndAsicParams(deserializer.toSed15keVParams(), deserializer.toAsicParams())
}

/**
 * Reads the adjustment factors, then the saturation thresholds, then the alpha float, in the order
 * the writer uses.
 */
private fun Deserializer.toSed15keVParams(): Sed15keVParams {
    return Sed15keVParams(
        toSed15keVAdjustmentFactor(),
        toSed15keVSaturationThresholdsParams(),
        readSingle()
    )
}

private fun Deserializer.toSed15keVAdjustmentFactor(): Sed15keVAdjustmentFactor {
    return Sed15keVAdjustmentFactor(readSingle(), readSingle(), readSingle())
}

/**
 * Each signed 16-bit value is reinterpreted as unsigned, so -1 becomes 65535.
 */
private fun Deserializer.toSed15keVSaturationThresholdsParams(): Sed15keVSaturationThresholdsParams {
    return Sed15keVSaturationThresholdsParams(
        readInt16().toUShort(),
        readInt16().toUShort()
    )
}

private fun Deserializer.toAsicParams(): AsicParams {
    return AsicParams(toAsicInformation(), toAsicCalibration())
}

/**
 * These are read by position, so their order must match the writer's sequence: id, serial high,
 * serial low, first date, next date, crc.
 */
private fun Deserializer.toAsicInformation(): AsicInformation {
    return AsicInformation(
        readInt16().toUShort(),
        readInt16().toUShort(),
        readInt16().toUShort(),
        readInt16().toUShort(),
        readInt16().toUShort(),
        readInt16().toUShort()
    )
}

private fun Deserializer.toAsicCalibration(): AsicCalibration {
    return AsicCalibration(readSingle(), readSingle(), readSingle())
}

/**
 * The 44 joined bytes pass through trimEndZeroes before they are returned.
 */
fun Sed15keVAndAsicParams.toByteArray(): ByteArray {
    return (this.sed15keV.toByteArray() + this.asic.toByteArray()).trimEndZeroes()
}

private fun Sed15keVParams.toByteArray(): ByteArray {
    // Twelve adjustment bytes, then four threshold bytes, then four alpha bytes, for 20 bytes in
    // total.
    return (this.adjustmentFactor.toByteArray() + this.saturationThresholds.toByteArray() +
        ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(this.alpha).array())
}

private fun AsicParams.toByteArray(): ByteArray {
    return (this.information.toByteArray() + this.calibration.toByteArray())
}

private fun AsicInformation.toByteArray(): ByteArray {
    // Each UShort is cut back to a Short, so 65535 becomes -1 and is written as FF FF.
    return (
        ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(this.id.toShort()).array() +
            ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN)
                .putShort(this.serialNumberHigh.toShort()).array() +
            ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN)
                .putShort(this.serialNumberLow.toShort()).array() +
            ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN)
                .putShort(this.firstCalDate.toShort()).array() +
            ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN)
                .putShort(this.nextCalDate.toShort()).array() +
            ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN)
                .putShort(this.crc.toShort()).array()
        )
}

/**
 * Three floats at four bytes each form the last 12 bytes of the record.
 */
private fun AsicCalibration.toByteArray(): ByteArray {
    return (
        ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(this.kp).array() +
            ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(this.k20p).array() +
            ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(this.k21p).array()
        )
}

private fun Sed15keVAdjustmentFactor.toByteArray(): ByteArray {
    return (
        ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(this.kp).array() +
            ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(this.k20p).array() +
            ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(this.k21p).array()
        )
}

/**
 * countRate comes before doseRate, which is the order the reader fills them.
 */
private fun Sed15keVSaturationThresholdsParams.toByteArray(): ByteArray {
    return (
        ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(this.countRate.toShort()).array() +
            ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(this.doseRate.toShort()).array()
        )
}
