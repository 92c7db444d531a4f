package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.Deserializer
import java.io.ByteArrayInputStream
import java.nio.charset.Charset

private const val BLUETOOTH_INTERNAL_NAME_SIZE = 19
private const val BLUETOOTH_INTERNAL_FIRMWARE_VERSION_SIZE = 25
private const val BLUETOOTH_INTERNAL_ADDRESS_SIZE = 6

fun BluetoothInternalParams.nameText(): String {
    // Counts the non-zero bytes and keeps that many from the start, so zero padding after the text
    // is dropped. Bytes of 0x80 and above are counted, so multi-byte UTF-8 characters stay whole.
    val significantBytesCount = name.count { it != 0.toByte() }
    return name
        .take(significantBytesCount)
        .toByteArray()
        .toString(Charset.forName("UTF-8"))
        .trim()
}

fun BluetoothInternalParams.addressText(): String {
    val hex = StringBuilder(address.size * 2)
    for (i in address.indices) {
        // %X prints a negative byte as its unsigned value, so {0x0A, 0xFF} gives "0A:FF:" before
        // the last colon is removed.
        hex.append("%02X:".format(address[i]))
    }
    // Drop the trailing ':' separator
    return hex.toString().removeRange(hex.length - 1, hex.length).uppercase().trim()
}

fun ByteArray.toInternalRamParams(): InternalRamParams {
    Deserializer(ByteArrayInputStream(this)).run {
        return InternalRamParams(
            toBluetoothInternalParams(),
            readSingle(),
            readInt32()
        )
    }
}

/**
 * Reads 19 + 25 + 6 = 50 bytes in this order. The caller then reads the float and int32 that
 * follow.
 */
private fun Deserializer.toBluetoothInternalParams(): BluetoothInternalParams {
    return BluetoothInternalParams(
        name = readBytes(BLUETOOTH_INTERNAL_NAME_SIZE),
        firmwareVersion = readBytes(BLUETOOTH_INTERNAL_FIRMWARE_VERSION_SIZE),
        address = readBytes(BLUETOOTH_INTERNAL_ADDRESS_SIZE)
    )
}
