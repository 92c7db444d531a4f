/*
 * Converts a miscellaneous internal record to and from a 6-byte layout: a flags byte, a 4-byte
 * software version and a century byte. It also splits the flags byte into one field per bit and
 * packs those fields back. Two records are compared by their serialized bytes.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.Deserializer
import java.io.ByteArrayInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.experimental.or

/**
 * Records match only when all six serialized bytes match, so every field counts.
 */
fun MiscellaneousInternalData.isSameWith(other: MiscellaneousInternalData): Boolean {
    return toByteArray().contentEquals(other.toByteArray())
}

fun ByteArray.toMiscellaneousInternalData(): MiscellaneousInternalData {
    val bais = ByteArrayInputStream(this)
    val deserializer = Deserializer(bais)
    // Fields are read in the order toByteArray writes them: flags, then the 32-bit version, then
    // century.
    return MiscellaneousInternalData(deserializer.readByte(), deserializer.readUInt32(), deserializer.readByte())
}

fun MiscellaneousInternalData.toByteArray(): ByteArray {
    val value = this
    // The version is written little-endian between the two single bytes, so the result is always 6
    // bytes long.
    return ByteBuffer.allocate(1)
        .order(ByteOrder.LITTLE_ENDIAN)
        .put(value.flags)
        .array() +
            ByteBuffer.allocate(4)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putInt(value.upgradeSoftwareVersion.toInt())
                .array() +
            ByteBuffer.allocate(1)
                .order(ByteOrder.LITTLE_ENDIAN)
                .put(value.century)
                .array()
}

/**
 * Each flag becomes 0 or 1, because its bit is masked and then shifted down to bit 0. For flags
 * 0x05, firstStartup and bluetoothActivated get 1 and the other six fields get 0.
 */
fun MiscellaneousInternalData.toInfo(): MiscellaneousInternalFlagsInfo {
    val infoCall = run {
        val info = MiscellaneousInternalFlagsInfo()

        // (bit offset, bit count) of each flag field
        listOf(
            0 to 1,
            1 to 1,
            2 to 1,
            3 to 1,
            4 to 1,
            5 to 1,
            6 to 1,
            7 to 1
        ).forEachIndexed  { index, (start, count) ->
            val resultTemp = (0 until count).fold(0) { fragment, bit ->
                fragment or (((0x01 shl (bit + start)) and flags.toInt()) shr start)
            }.toByte()

            when (index) {
                0 -> info.firstStartup = resultTemp
                1 -> info.afterglow = resultTemp
                2 -> info.bluetoothActivated = resultTemp
                3 -> info.reserved03 = resultTemp
                4 -> info.reserved04 = resultTemp
                5 -> info.reserved05 = resultTemp
                6 -> info.reserved06 = resultTemp
                7 -> info.reserved07 = resultTemp
            }
        }

        info
    }

    return infoCall
}

fun MiscellaneousInternalFlagsInfo.toFlags(): Byte {
    var offset = 0
    var result: Byte = 0

    // (bit offset, bit count) of each flag field; fields are packed in list order
    listOf(
        0 to 1,
        1 to 1,
        2 to 1,
        3 to 1,
        4 to 1,
        5 to 1,
        6 to 1,
        7 to 1
    ).forEachIndexed  { index, (_, count) ->
        val flagsLimits = (0 until count).fold(0){ fragment, bit ->
            fragment or (0x01 shl bit)
        }

        // The index order must match toInfo, so that a round trip restores the same byte.
        val tempValue = when (index) {
            0 -> firstStartup
            1 -> afterglow
            2 -> bluetoothActivated
            3 -> reserved03
            4 -> reserved04
            5 -> reserved05
            6 -> reserved06
            7 -> reserved07
            else -> 0
        }

        // Each value is masked to its field width before the shift, so a field holding 3 adds only
        // its low bit. The offset is the running sum of the counts, which equals the listed
        // offsets because the fields are contiguous.
        result = result or ((tempValue.toInt() and flagsLimits) shl offset ).toByte()
        offset += count
    }

    return result
}
