/*
 * Converts a CustomMessage to and from a byte layout of one option byte, 40 data bytes and the
 * flags, and decodes its text. It also reads or rewrites single flag bits. The two update
 * functions rebuild a flags value from the eight bits listed in customMessagesFlags.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.Deserializer
import java.io.ByteArrayInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

fun CustomMessage.toTextUtf8(): String {
    // NUL characters left by zero padding are removed before trimming.
    return String(data, Charsets.UTF_8).replace("\u0000", "").trim()
}

fun CustomMessage.toTextUnicode(): String {
    // Java's UTF-16 decoding reads big-endian unless the bytes start with a byte-order mark.
    return String(data, Charsets.UTF_16).replace("\u0000", "").trim()
}

fun CustomMessage.isEnabled(): Boolean {
    return (flags and CUSTOM_MESSAGE_FLAG_ENABLE) != 0
}

fun CustomMessage.containsKatagana(): Boolean {
    return (flags and CUSTOM_MESSAGE_FLAG__2_BYTES_CHAR) != 0
}

/**
 * Only the eight listed bits survive: oldFlags 0x105 with isEnabled true keeps 0x01 and 0x04, adds
 * 0x02 and returns 0x07, dropping 0x100.
 */
fun updateCustomMessageFlagsForUsability(oldFlags: Int, isEnabled: Boolean): Int {
    val existingFlags = existingCustomMessagesFlags(oldFlags).toMutableSet()
    if (isEnabled) {
        existingFlags.add(CUSTOM_MESSAGE_FLAG_ENABLE)
    } else {
        existingFlags.remove(CUSTOM_MESSAGE_FLAG_ENABLE)
    }

    // reduce throws on an empty set, so when no flag remains the result is 0.
    return if (existingFlags.isNotEmpty()) {
        existingFlags.reduce { acc, i -> acc or i }
    } else {
        0
    }
}

fun updateCustomMessageFlagsForKatagana(oldFlags: Int, hasKatagana: Boolean): Int {
    val existingFlags = existingCustomMessagesFlags(oldFlags).toMutableSet()
    if (hasKatagana) {
        existingFlags.add(CUSTOM_MESSAGE_FLAG__2_BYTES_CHAR)
    } else {
        existingFlags.remove(CUSTOM_MESSAGE_FLAG__2_BYTES_CHAR)
    }

    return if (existingFlags.isNotEmpty()) {
        existingFlags.reduce { acc, i -> acc or i }
    } else {
        0
    }
}

/**
 * Compares the serialized forms, so only the first 40 bytes of data count, with shorter data
 * zero-padded.
 */
fun CustomMessage.isSameWith(other: CustomMessage): Boolean = toByteArray().contentEquals(other.toByteArray())

fun ByteArray.toCustomMessage(): CustomMessage {
    val input = ByteArrayInputStream(this)
    val deserializer = Deserializer(input)
    // Fields are read in wire order: one option byte, 40 data bytes, then a 32-bit flags value.
    return CustomMessage(
        option = deserializer.readByte().toInt(),
        data = deserializer.readBytes(CUSTOM_MESSAGE_SIZE),
        flags = deserializer.readInt32()
    )
}

fun CustomMessage.toByteArray(): ByteArray {
    val optionBytes = ByteBuffer.allocate(1).order(ByteOrder.LITTLE_ENDIAN).put(option.toByte()).array()
    // copyOf truncates longer data and zero-pads shorter data to exactly 40 bytes.
    val dataBytes = data.copyOf(CUSTOM_MESSAGE_SIZE)
    // Zero flags become a single zero byte; any other value is written as four little-endian bytes
    // passed through trimEndZeroes.
    val flagsBytes = when (flags) {
        0 -> ByteBuffer.allocate(1).order(ByteOrder.LITTLE_ENDIAN).put(0).array()

        else -> ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(flags).array()
            .trimEndZeroes()
    }

    return optionBytes + dataBytes + flagsBytes
}

/**
 * Keeps each listed flag whose bit is set in value; bits above 0x80 are not listed, so they are
 * never returned.
 */
private fun existingCustomMessagesFlags(value: Int): Set<Int> {
    return customMessagesFlags().filter { (value and it) != 0 }.toSet()
}

private fun customMessagesFlags(): List<Int> = listOf(
    CUSTOM_MESSAGE_FLAG_IS_BITMAP,
    CUSTOM_MESSAGE_FLAG_ENABLE,
    CUSTOM_MESSAGE_FLAG__2_BYTES_CHAR,
    CUSTOM_MESSAGE_FLAG_RESERVED_03,
    CUSTOM_MESSAGE_FLAG_RESERVED_04,
    CUSTOM_MESSAGE_FLAG_RESERVED_05,
    CUSTOM_MESSAGE_FLAG_RESERVED_06,
    CUSTOM_MESSAGE_FLAG_RESERVED_07
)

private const val CUSTOM_MESSAGE_FLAG_IS_BITMAP = 0x01 shl 0
private const val CUSTOM_MESSAGE_FLAG_ENABLE = 0x01 shl 1
private const val CUSTOM_MESSAGE_FLAG__2_BYTES_CHAR = 0x01 shl 2
private const val CUSTOM_MESSAGE_FLAG_RESERVED_03 = 0x01 shl 3
private const val CUSTOM_MESSAGE_FLAG_RESERVED_04 = 0x01 shl 4
private const val CUSTOM_MESSAGE_FLAG_RESERVED_05 = 0x01 shl 5
private const val CUSTOM_MESSAGE_FLAG_RESERVED_06 = 0x01 shl 6
private const val CUSTOM_MESSAGE_FLAG_RESERVED_07 = 0x01 shl 7

private const val CUSTOM_MESSAGE_SIZE = 40
