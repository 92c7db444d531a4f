/*
 * Parses a framed response into start byte, length, command, payload, checksum and stop byte, then
 * checks a frame for its markers and expected command. The parser reads fields in wire order and
 * sizes the payload as whatever remains before the last three bytes. The two validators differ
 * only in how they match the command: the first compares its low byte, the second masks it with
 * the expected id.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.Deserializer
import com.brinovan.accurad.raiden.bluetooth.cleanUpFrameStopAndFrameStart
import com.brinovan.accurad.raiden.shared.isDebug
import com.brinovan.accurad.raiden.shared.log
import java.io.ByteArrayInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.experimental.and

data class MeasurementReadResponse(
    val start: Byte = 0,
    val length: Short = 0,
    val command: Short = 0,
    val data: ByteArray = byteArrayOf(),
    val crc: Short = 0,
    val stop: Byte = 0
) {
    /**
     * Compares the payload by content, because ByteArray equality is by reference; hashCode
     * follows the same rule.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MeasurementReadResponse

        if (start != other.start) return false
        if (length != other.length) return false
        if (command != other.command) return false
        if (!data.contentEquals(other.data)) return false
        if (crc != other.crc) return false
        return stop == other.stop
    }

    override fun hashCode(): Int {
        var result = start.toInt()
        result = 31 * result + length
        result = 31 * result + command
        result = 31 * result + data.contentHashCode()
        result = 31 * result + crc
        result = 31 * result + stop
        return result
    }
}

fun ByteArray.toMeasurementReadResponse() : MeasurementReadResponse {
    val inputStream = ByteArrayInputStream(this)
    val binaryReader = Deserializer(inputStream)

    /**
     * Reads the data part: all remaining bytes except the trailing checksum and frame stop.
     */
    fun retrieveData(): ByteArray {
        val checkSumLenght = 2
        val frameStopLenght = 1
        // For a 10-byte frame, the 5 header bytes have already been read, leaving 5; subtracting 3
        // gives a 2-byte payload.
        val numbersOfBytesToRetrieve = binaryReader.available() - checkSumLenght - frameStopLenght

        // Frames too short to hold a payload yield an empty array, which both validators reject.
        return if (numbersOfBytesToRetrieve > 0) {
            binaryReader.readBytes(numbersOfBytesToRetrieve)
        } else {
            byteArrayOf()
        }
    }

    // Arguments are evaluated in order, so the header must be read before retrieveData measures
    // the remainder, and crc and stop come from the final three bytes.
    return MeasurementReadResponse(
        start = binaryReader.readByte(),
        length = binaryReader.readInt16(),
        command = binaryReader.readInt16(),
        data = cleanUpFrameStopAndFrameStart(retrieveData()),
        crc = binaryReader.readInt16(),
        stop = binaryReader.readByte()
    )
}

fun MeasurementReadResponse.isValid(expectedCommand: Int? = null) : Boolean {
    // Writing command little-endian puts its low byte at index 0, so command 0x0312 gives 0x12.
    val actualCommandIdByte = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(this.command).array().getOrNull(0)
    // The expected id is truncated to a byte, so both 0x112 and 0x12 match a low byte of 0x12.
    val isCommandOkay = if (expectedCommand != null)  actualCommandIdByte == expectedCommand.toByte() else true

    if (isDebug()) {
        log("MeasurementReadResponse isCommandOkay=$isCommandOkay, expectedCommand=$expectedCommand, actualCommandId=$actualCommandIdByte")
    }

    // A frame is valid only with a 0x7E start, a non-empty payload, a matching command and a 0xE7
    // stop.
    return start == 0x7E.toByte() &&
            data.isNotEmpty() &&
            isCommandOkay &&
            stop == 0xE7.toByte()
}

fun MeasurementReadResponse.isValid2(expectedCommand: Int? = null) : Boolean {
    // The command passes when every bit set in the expected id is also set in command: expected
    // 0x12 with command 0x0312 gives 0x12. The -1 fallback only shows in the log.
    val actualAcommandId = expectedCommand?.toShort()?.and(command) ?: (-1).toShort()
    val isCommandOkay = if (expectedCommand != null)  expectedCommand.toShort() == actualAcommandId else true

    if (isDebug()) {
        log("MeasurementReadResponse isCommandOkay=$isCommandOkay, expectedCommand=$expectedCommand, actualCommandId=$command, bitwiseResult=$actualAcommandId")
    }

    return start == 0x7E.toByte() &&
            data.isNotEmpty() &&
            isCommandOkay &&
            stop == 0xE7.toByte()
}
