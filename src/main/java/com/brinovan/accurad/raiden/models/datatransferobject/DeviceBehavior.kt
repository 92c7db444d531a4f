/*
 * Holds a device's behavior settings: a 16-bit flag mask plus four 16-bit timing values. The
 * extension functions turn these settings into a 10-byte little-endian payload, and parse a
 * payload back through Deserializer in the same field order. toInfo unpacks the mask into one byte
 * per field: thirteen 1-bit flags in bits 0–12 and a 3-bit battery type in bits 13–15. toMask
 * packs those bytes back into the mask. Serialization always sends the mask through this unpack
 * and repack pair, and isSameWith compares two settings by their serialized bytes.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.Deserializer
import com.brinovan.accurad.raiden.bluetooth.coroutine.ProtocolInfo
import java.io.ByteArrayInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Device behavior settings, exchanged with the BEHAVIOR command.
 */
@ProtocolInfo(command = PrdCommand.BEHAVIOR)
data class DeviceBehavior(
    var mask: UShort = 0u,
    var display: DeviceBehaviorDisplay = DeviceBehaviorDisplay(),
    var autoExitSearchModeTimeOut: UShort = 0u
){
    /**
     * Equal only when the 10 serialized bytes match. The 14 fields cover all 16 mask bits, so the
     * mask survives toInfo and toMask unchanged, and this check compares every field.
     */
    fun isSameWith(other:DeviceBehavior):Boolean{
        return  this.toByteArray().contentEquals(other.toByteArray())
    }
}

/**
 * Splits the mask into one byte per field: entry i reads sizes[i] bits starting at bit
 * positions[i] and shifts them down to bit 0. Example: mask 0x4100 gives
 * bluetoothAlwaysCanBeConnected = 1 (bit 8) and batteryType = 0x4000 shr 13 = 2, with every other
 * field 0.
 */
fun DeviceBehavior.toInfo() : DeviceBehaviorInfo {
    val positions = listOf(0,1,2,3,4,5,6,7,8,9,10,11,12,13)
    val sizes = listOf(1,1,1,1,1,1,1,1,1,1,1,1,1,3)
    val info = ByteArray(14)

    positions.forEachIndexed { index, position ->

        var result = 0

        (0 until sizes[index]).forEach { bit ->
            val mask = 1 shl (bit + position)
            val bitResult = (mask.toUShort() and this.mask)
            val positionResult = bitResult.toInt() shr position
            result = result or positionResult
        }

        // Each result fits in a byte: 0 or 1 for a single bit, 0..7 for the 3-bit battery type.
        info[index] = result.toByte()
    }

    return  DeviceBehaviorInfo(
        saturationType = info[0],
        enableTimeoutAutoDisplayOff = info[1],
        menuSettingsAvailable = info[2],
        autoDisplayBackLight = info[3],
        showSplashScreenOnChange = info[4],
        disableAutoExitSearchMode = info[5],
        reverseVideoFront = info[6],
        reverseVideoSide = info[7],
        bluetoothAlwaysCanBeConnected = info[8],
        lockKeyboard = info[9],
        reserved10 = info[10],
        reserved11 = info[11],
        reserved12 = info[12],
        batteryType = info[13]
    )
}

/**
 * Reverses toInfo: each field is cut to its width and shifted to its start bit. offset is the
 * running total of earlier widths (0..13). mask is the width's low-bit mask (1, or 7 for the
 * battery type), so a batteryType of 9 keeps only 9 and 7 = 1.
 */
fun DeviceBehaviorInfo.toMask() : UShort {
    val fieldSizes = listOf(1,1,1,1,1,1,1,1,1,1,1,1,1,3)
    val localMask = 0xffff

    val offset = fieldSizes.mapIndexed { index, _ ->
        fieldSizes.take(index).sum()
    }

    val mask = fieldSizes.mapIndexed { index, size ->
        (0 until size).sumOf { (1 shl it) and localMask }
    }

    // Each Byte is parsed from its decimal text, so a negative field value does not parse as UInt
    // and throws.
    val masks = listOf(
        this.saturationType.toString().toUInt(),
        this.enableTimeoutAutoDisplayOff.toString().toUInt(),
        this.menuSettingsAvailable.toString().toUInt(),
        this.autoDisplayBackLight.toString().toUInt(),
        this.showSplashScreenOnChange.toString().toUInt(),
        this.disableAutoExitSearchMode.toString().toUInt(),
        this.reverseVideoFront.toString().toUInt(),
        this.reverseVideoSide.toString().toUInt(),
        this.bluetoothAlwaysCanBeConnected.toString().toUInt(), // Always Can Be Connected
        this.lockKeyboard.toString().toUInt(),
        this.reserved10.toString().toUInt(),
        this.reserved11.toString().toUInt(),
        this.reserved12.toString().toUInt(),
        this.batteryType.toString().toUInt() // Battery Type (alkaline / NiMH / lithium)
    )

    val result = masks.mapIndexed { index, item ->
        (item and mask[index].toUInt()) shl offset[index]
    }

    // Fields never overlap, so the sum equals a bitwise OR.
    return result.sum().toUShort()

}

/**
 * True only when bit 8 of the mask is set.
 */
fun DeviceBehavior.isBluetoothAlwaysCanBeConnected(): Boolean {
    val deviceBehaviorInfo = this.toInfo()
    return deviceBehaviorInfo.bluetoothAlwaysCanBeConnected.toInt() == 1
}

/**
 * Values for the 3-bit batteryType field, bits 13–15 of the mask.
 */
const val BATTERY_TYPE_ALKALINE = 0x00.toByte()
const val BATTERY_TYPE_NIMH = 0x01.toByte()
const val BATTERY_TYPE_LITHIUM = 0x02.toByte()

/**
 * Reads five 16-bit values in the order toByteArray writes them: the mask, the three display
 * values, then the search-mode timeout.
 */
fun ByteArray.toDeviceBehavior() : DeviceBehavior {

    val deserializer = Deserializer(ByteArrayInputStream(this))

    val behaviorMask = deserializer.readInt16().toUShort()

    val displayBehavior = deserializer.toDeviceBehaviorDisplay()

    val exitSearchModeTimeout = deserializer.readInt16().toUShort()

    return DeviceBehavior(behaviorMask, displayBehavior, exitSearchModeTimeout)

}

private fun Deserializer.toDeviceBehaviorDisplay() = DeviceBehaviorDisplay(
    readInt16().toUShort(),
    readInt16().toUShort(),
    readInt16().toUShort()
)

/**
 * Two bytes, low byte first: mask 0x4100 becomes 0x00, 0x41.
 */
private fun DeviceBehaviorInfo.toByteArray() : ByteArray {

    return ByteBuffer
        .allocate(2)
        .order(ByteOrder.LITTLE_ENDIAN)
        .putShort(this.toMask().toShort())
        .array()

}

/**
 * Six bytes, each value 16-bit little-endian, in the same order that toDeviceBehaviorDisplay reads
 * them.
 */
private fun DeviceBehaviorDisplay.toByteArray() : ByteArray {

    var byteArray = byteArrayOf()

    val displayOffTimeoutArray = ByteBuffer
        .allocate(2)
        .order(ByteOrder.LITTLE_ENDIAN)
        .putShort(this.displayOffTimeout.toShort())
        .array()

    byteArray += displayOffTimeoutArray

    val menuExitTimeoutArray = ByteBuffer
        .allocate(2)
        .order(ByteOrder.LITTLE_ENDIAN)
        .putShort(this.menuExitTimeout.toShort())
        .array()

    byteArray += menuExitTimeoutArray

    val alarmLatchingArray = ByteBuffer
        .allocate(2)
        .order(ByteOrder.LITTLE_ENDIAN)
        .putShort(this.alarmLatching.toShort())
        .array()

    byteArray += alarmLatchingArray

    return byteArray
}

/**
 * Builds the 10-byte payload. The mask is rebuilt through toInfo and toMask rather than written
 * directly.
 */
fun DeviceBehavior.toByteArray() : ByteArray {

    var byteArray = byteArrayOf()

    byteArray += this.toInfo().toByteArray()
    byteArray += this.display.toByteArray()

    byteArray += ByteBuffer
        .allocate(2)
        .order(ByteOrder.LITTLE_ENDIAN)
        .putShort(this.autoExitSearchModeTimeOut.toShort())
        .array()

    return byteArray
}
