/*
 * Converts log settings to and from a 13-byte layout: a flags byte, a float threshold, then two
 * 32-bit saving periods.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.Deserializer
import java.io.ByteArrayInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

@ExperimentalUnsignedTypes
fun ByteArray.toLogSettingsData(): LogSettingsData {
    // Reads fields in the same order that toByteArray writes them, each read advancing the stream.
    Deserializer(ByteArrayInputStream(this)).run {
        return LogSettingsData(
            readByte(), readSingle(),
            readUInt32(), readUInt32()
        )
    }
}

@ExperimentalUnsignedTypes
fun LogSettingsData.toByteArray(): ByteArray {
    // Packs each field into its own little-endian buffer and joins them, giving 1+4+4+4 = 13
    // bytes; the unsigned periods go through toInt, so values above Int.MAX_VALUE keep their bit
    // pattern.
    return ByteBuffer.allocate(Byte.SIZE_BYTES) .order(ByteOrder.LITTLE_ENDIAN).put(this.enableFlags).array() +
            ByteBuffer.allocate(Float.SIZE_BYTES)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putFloat(this.switchThreshold).array() +
            ByteBuffer.allocate(UInt.SIZE_BYTES)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putInt(this.slowSavingPeriod.toInt()).array() +
            ByteBuffer.allocate(UInt.SIZE_BYTES)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putInt(this.fastSavingPeriod.toInt()).array()
}

@ExperimentalUnsignedTypes
fun LogSettingsData.isSameWith(other: LogSettingsData): Boolean {
    // Two settings match only when their serialized bytes are identical, so each field must have
    // the same bit pattern.
    return this.toByteArray().contentEquals(other.toByteArray())
}
