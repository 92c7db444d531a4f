/*
 * Converts raw about-settings bytes into AboutData and formats its fields as text. toAboutData
 * reads in a fixed order: five 16-byte identity fields, the battery, the SiPm group, the 32-bit
 * software version and one hardware byte. A software version packs four parts into a UInt with the
 * most significant part first, and the format, parse and compare helpers all use that layout.
 */
@file:JvmName("AboutDataKt")

package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.Deserializer
import java.io.ByteArrayInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.Charset
import kotlin.math.abs

private const val HARDWARE_ID_BYTES_SIZE = 16

private const val MANUFACTURER_BYTES_SIZE = 16

private const val NAME_BYTES_SIZE = 16

private const val PART_NUMBER_BYTES_SIZE = 16

private const val SERIAL_NUMBER_BYTES_SIZE = 16

fun AboutData.softwareVersionText(): String {
    val buf = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(softwareVersion.toInt()).array()
    return "${buf[3]}.${buf[2]}.${buf[1]}.${buf[0]}"
}

// Reads four bytes starting at idx as a big-endian unsigned int
fun ByteArray.getUIntAt(idx: Int): UInt =
    ((this[idx].toUInt() and 0xFFu) shl 24) or
            ((this[idx + 1].toUInt() and 0xFFu) shl 16) or
            ((this[idx + 2].toUInt() and 0xFFu) shl 8) or
            (this[idx + 3].toUInt() and 0xFFu)

fun String.toSoftwareVersion(): UInt {
    val buf = ByteBuffer.allocate(4)

    this.split(".").forEach {
        buf.put(it.toInt().toByte())
    }

    return buf.array().getUIntAt(0)
}

fun UInt.softwareVersionText(): String {
    val buf = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(this.toInt()).array()
    return "${buf[3]}.${buf[2]}.${buf[1]}.${buf[0]}"
}

infix fun UInt.compareSoftwareVersion(that: UInt): Int {

    val myVersion = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(this.toInt()).array()
    val cVersion = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(that.toInt()).array()

    // Compares from index 3 down, so the most significant part decides first. Bytes are compared
    // as signed values.
    for (v in myVersion.size - 1 downTo 0) {
        if (myVersion[v] > cVersion[v]) {
            return 1
        }

        if (myVersion[v] < cVersion[v]) {
            return -1
        }
    }

    return 0
}

fun AboutData.hardwareVersionText(): String = this.hardwareVersion.toString()

fun AboutDataDeviceInfo.serialNumberText(): String {

    var count = 0
    // count is the number of positive bytes anywhere in the array, and take keeps that many from
    // the start. For text followed by zero padding, that is exactly the text.
    for (i in serialNumber.indices) {
        if (serialNumber[i] > 0) {
            count++
        }
    }

    return String(serialNumber.take(count).toByteArray(), Charset.forName("UTF-8")).trim()
}

fun AboutDataDeviceInfo.idSystem(): Int {

    return abs(serialNumberText().hashCode())
}

fun AboutDataDeviceInfo.partNumberText(): String {
    var count = 0
    for (i in partNumber.indices) {
        if (partNumber[i] > 0) {
            count++
        }
    }

    return String(partNumber.take(count).toByteArray(), Charset.forName("UTF-8")).trim()
}

fun AboutDataDeviceInfo.nameText(): String {
    var count = 0
    for (i in name.indices) {
        if (name[i] > 0) {
            count++
        }
    }

    return String(name.take(count).toByteArray(), Charset.forName("UTF-8")).trim()
}

fun ByteArray.toAboutData(): AboutData {

    val deserializer = Deserializer(ByteArrayInputStream(this))

    // The argument order is the read order on the stream, so reordering these calls would misparse
    // every later field.
    return AboutData(
        deserializer.toAboutDataDeviceInfo(),
        toBattery(deserializer),
        deserializer.toAboutDataSiPmInfo(),
        deserializer.readUInt32(),
        deserializer.readByte(),
    )
}

/**
 * Consumes 80 bytes: the five 16-byte fields in constructor order.
 */
private fun Deserializer.toAboutDataDeviceInfo() = AboutDataDeviceInfo(
    readBytes(MANUFACTURER_BYTES_SIZE),
    readBytes(NAME_BYTES_SIZE),
    readBytes(PART_NUMBER_BYTES_SIZE),
    readBytes(SERIAL_NUMBER_BYTES_SIZE),
    readBytes(HARDWARE_ID_BYTES_SIZE),
)

private fun Deserializer.toAboutDataSiPmInfo() = AboutDataSiPmInfo(
    readSingle(),
    readSingle(),
    readSingle(),
    readSingle(),
    readSingle(),
    readUInt16().toUShort(),
)
