package com.brinovan.accurad.raiden.bluetooth.coroutine

import com.beepiz.bluetooth.gattcoroutines.GattConnection
import com.brinovan.accurad.raiden.bluetooth.copyInto
import com.brinovan.accurad.raiden.bluetooth.decode
import com.brinovan.accurad.raiden.bluetooth.usignedContentToString
import com.brinovan.accurad.raiden.bluetooth.batchsetup.batchSetupGattConnection
import com.brinovan.accurad.raiden.bluetooth.batchsetup.batchSetupDeploymentChannel
import com.brinovan.accurad.raiden.models.datatransferobject.PrdCommand
import com.brinovan.accurad.raiden.models.datatransferobject.isValid
import com.brinovan.accurad.raiden.models.datatransferobject.isValid2
import com.brinovan.accurad.raiden.models.datatransferobject.toMeasurementReadResponse
import com.brinovan.accurad.raiden.models.datatransferobject.toSettingsReadResponse
import com.brinovan.accurad.raiden.shared.isDebug
import com.brinovan.accurad.raiden.shared.log
import kotlinx.coroutines.channels.Channel
import kotlin.math.max
import kotlin.math.min

suspend fun <T : Any> readSettings(data: T): T? {
    // Only classes annotated with ProtocolInfo can be read. Any other class returns null before
    // anything is sent.
    val protocolInfo = data::class.annotations.filterIsInstance<ProtocolInfo>().firstOrNull() ?: return null

    val resOutput = retryReading {
        readData(data)
    }?.let { extractSettingsReadResponseData(it, protocolInfo.command.id) }

    if (isDebug()) {
        if (resOutput != null) {
            log(
                "readData command=${protocolInfo.command}(${protocolInfo.command.id}) output=(length=${resOutput.size}})"
            )
        } else {
            log(
                "readData command=${protocolInfo.command}(${protocolInfo.command.id}) output=null"
            )
        }
    }

    return resOutput?.copyInto(data)
}

suspend fun <T : Any> readParameter(data: T): T? {
    val protocolInfo = data::class.annotations.filterIsInstance<ProtocolInfo>().firstOrNull() ?: return null

    val resOutput = retryReading {
        readData(data)
    }?.let { copyBuffer(it.decode(), protocolInfo.command) }

    if (isDebug()) {
        if (resOutput != null) {
            log(
                "readData command=${protocolInfo.command}(${protocolInfo.command.id}) output=(length=${resOutput.size})"
            )
        } else {
            log(
                "readData command=${protocolInfo.command}(${protocolInfo.command.id}) output=null"
            )
        }
    }

    return resOutput?.copyInto(data)
}

// Gathers chunks from the preferred channel until the size announced by the first chunk is reached
suspend fun retryReading(block: suspend () -> Boolean): ByteArray? {
    var result: ByteArray? = null
    if (block()) {
        var expectedSize: Int? = null
        var isRetried = false

        while (true) {
            val dataChunk: ByteArray = preferredChannel()?.receive() ?: break

            // The expected size is taken from the first chunk only. A chunk of three bytes or
            // fewer yields byte 1 or 0, and 0 makes that chunk complete on its own.
            if (expectedSize == null) {
                expectedSize =
                    if (dataChunk.size > 3) dataChunk[1].toUByte().toInt() or (dataChunk[2].toUByte().toInt() shr 8)
                    else if (dataChunk.size > 2) dataChunk[1].toUByte().toInt() else 0
            }
            // Each chunk is appended whole, so the result can exceed expectedSize. For example,
            // expectedSize 40 with 20-byte chunks ends after two chunks at 40 bytes.
            result = (result ?: ByteArray(0)) + dataChunk

            if (result.size < expectedSize) {
                if (isDebug()) {
                    log(
                        "In retryReading, NOT Done, expectedDataSize=$expectedSize, actualDataSize=${result.size}"
                    )
                    log(
                        "In retryReading, NOT Done, chunk data = ${dataChunk.usignedContentToString()}"
                    )
                    log(
                        "In retryReading, NOT Done, chunk data count = ${dataChunk.size}"
                    )
                }
                isRetried = true
            } else {
                if (isDebug()) {
                    if (isRetried) {
                        log(
                            "In retryReading, Done, expectedDataSize=$expectedSize, actualDataSize=${result.size}"
                        )
                        log(
                            "In retryReading, Done, chunk data = ${dataChunk.usignedContentToString()}"
                        )
                        log(
                            "In retryReading, Done, chunk data count = ${dataChunk.size}"
                        )
                        log(
                            "In retryReading, Done, result data = ${result.usignedContentToString()}"
                        )
                        log(
                            "In retryReading, Done, result data count = ${result.size}"
                        )
                    }
                }
                break
            }
        }
    }

    return result
}

fun extractSettingsReadResponseData(buffer: ByteArray, commandId: Int): ByteArray? {
    val settingsReadResponse = buffer.toSettingsReadResponse()
    if (isDebug()) log("SettingsReadResponse = $settingsReadResponse")

    val verify = settingsReadResponse.isValid(commandId)
    if (isDebug()) {
        if (verify) {
            log(
                "SettingsReadResponse is valid, data to return=[${
                    settingsReadResponse.data.joinToString(
                        ", "
                    )
                }]"
            )
        } else {
            log("SettingsReadResponse is NOT valid, data to return is NULL")
        }
    }

    return if (verify) settingsReadResponse.data else null
}

fun extractMeasurementReadResponseData(buffer: ByteArray, commandId: Int): ByteArray? {
    val measurementReadResponse = buffer.toMeasurementReadResponse()
    if (isDebug()) log("MeasurementReadResponse = $measurementReadResponse")

    val verify = measurementReadResponse.isValid2(commandId)
    if (isDebug()) {
        if (verify) {
            log(
                "MeasurementReadResponse is valid, data to return=[${
                    measurementReadResponse.data.joinToString(
                        ", "
                    )
                }]"
            )
        } else {
            log("MeasurementReadResponse is NOT valid, data to return is NULL")
        }
    }

    return if (verify) measurementReadResponse.data else null
}

fun copyBlock(buffer: ByteArray, commandId: Int): ByteArray {
    val isCmdParameter = isCommandForParameter(commandId)
    val startIndex = if (isCmdParameter) 4 else 2
    // 0xE7 marks the end of the frame
    val frameStopIndex = buffer.lastIndexOf(0xE7u.toByte())
    val significantLastIndex = frameStopIndex - startIndex - 1
    // This reduces to frameStopIndex - 2, the same bound as in copyBuffer. The marker and the two
    // bytes before it are left out.
    val endIndex = startIndex + (significantLastIndex + 1 - 2 - 0)

    if (isDebug()) log(
        "Copying buffer startIndex=$startIndex, endIndex=$endIndex, frameStopIndex=${
            buffer.lastIndexOf(
                0xE7u.toByte()
            )
        }, significantLastIndex=$significantLastIndex, copyLength=${endIndex - startIndex}"
    )
    // Without an 0xE7 byte, endIndex becomes -3 and the whole buffer is copied unchanged.
    return if (buffer.indices.contains(startIndex) && buffer.indices.contains(endIndex)) {
        // min and max keep copyOfRange from throwing when a short frame puts endIndex before
        // startIndex.
        buffer.copyOfRange(min(startIndex, endIndex), max(startIndex, endIndex)).also {
            if (isDebug()) log("Copy=[${it.joinToString(", ")}]")
        }
    } else {
        buffer.copyOf().also {
            if (isDebug()) log("Will return buffer copy=[${it.joinToString(", ")}]")
        }
    }
}

fun copyBuffer(buffer: ByteArray, command: PrdCommand): ByteArray {
    val startIndex = if (command.cmdForParameter) 4 else 2
    // 0xE7 marks the end of the frame
    val frameStopIndex = buffer.lastIndexOf(0xE7u.toByte())
    val significantLastIndex = frameStopIndex - 1 - 2 - 0
    // This equals frameStopIndex - 2. For example, in a 12-byte buffer with 0xE7 at index 11 and a
    // parameter command, indices 4 to 8 are copied, which is 5 bytes.
    val endIndex = startIndex + (significantLastIndex - startIndex + 1)

    return if (buffer.indices.contains(startIndex) && buffer.indices.contains(endIndex)) {
        buffer.copyOfRange(min(startIndex, endIndex), max(startIndex, endIndex))
    } else {
        buffer.copyOf()
    }
}

/**
 * copyBlock uses this list, while copyBuffer uses PrdCommand.cmdForParameter to choose the 4-byte
 * header offset.
 */
private fun isCommandForParameter(commandId: Int): Boolean {
    return commandId == PrdCommand.TIMEOUT_INFO.id || commandId == PrdCommand.DEVICE_INFO.id || commandId == PrdCommand.FACTORY.id ||
            commandId == PrdCommand.BEHAVIOR.id || commandId == PrdCommand.SED_PRD.id || commandId == PrdCommand.OPERATING_THRESHOLD.id
            || commandId == PrdCommand.HMI.id || commandId == PrdCommand.USER_AREA_DUMP.id
}

private fun preferredConnection(): GattConnection? {
    return connection() ?: batchSetupGattConnection()
}

/**
 * The live communication channel is preferred, and the batch setup channel is the fallback.
 */
private fun preferredChannel(): Channel<ByteArray>? {
    return communicationChannel() ?: batchSetupDeploymentChannel()
}
