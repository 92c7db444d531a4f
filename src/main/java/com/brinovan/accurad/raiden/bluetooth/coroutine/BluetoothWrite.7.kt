package com.brinovan.accurad.raiden.bluetooth.coroutine

import com.beepiz.bluetooth.gattcoroutines.extensions.get
import com.brinovan.accurad.raiden.bluetooth.getBufferForRequest
import com.brinovan.accurad.raiden.bluetooth.getBufferNeededForRequest
import com.brinovan.accurad.raiden.bluetooth.uartCharacteristicUuid
import com.brinovan.accurad.raiden.bluetooth.uartServiceUuid
import com.brinovan.accurad.raiden.bluetooth.batchsetup.batchSetupDeploymentChannel
import com.brinovan.accurad.raiden.bluetooth.batchsetup.batchSetupGattConnection
import com.brinovan.accurad.raiden.models.datatransferobject.RemoteControl
import com.brinovan.accurad.raiden.models.datatransferobject.isValid
import com.brinovan.accurad.raiden.models.datatransferobject.printErrors
import com.brinovan.accurad.raiden.models.datatransferobject.toSettingsWriteResponse
import com.brinovan.accurad.raiden.shared.isDebug
import com.brinovan.accurad.raiden.shared.log
import java.util.UUID
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Extracts from a buffer containing a SETTINGS WRITE RESPONSE data, and return
 * the equivalent acknowledge [ByteArray] data.
 * @param buffer contains the raw SETTINGS WRITE RESPONSE.
 * @param commandId used to validate the response.
 * @return null if the response is not valid.
 */
internal fun extractSettingsWriteResponseAcknowledgement(buffer: ByteArray, commandId: Int) : ByteArray? {
    val settingsWriteResponse = buffer.toSettingsWriteResponse()
    if (isDebug())
        log("SettingsWriteResponse = $settingsWriteResponse")

    val isValid = isValid(settingsWriteResponse, commandId)
    if (isDebug()) {
        if (isValid)
            log("SettingsWriteResponse is valid, acknowledgement=[${settingsWriteResponse.acknowledge.toInt()}]")
        else {
            log("SettingsWriteResponse is NOT valid, data to return is NULL")
            settingsWriteResponse.printErrors()
        }
    }

    // The acknowledgement is returned as a single-byte array, and only when the response matches
    // commandId.
    return if (isValid) byteArrayOf(settingsWriteResponse.acknowledge)
    else null
}

internal fun write(commandId: Int, parameters: ByteArray? = null) : Boolean {
    var canStartWrite = false
    preferredConnection()?.run {
        val buffer = getBufferNeededForRequest(commandId, 0, parameters)
        // The value is set before launching, so the coroutine writes whatever buffer the
        // characteristic holds when it runs.
        getService(uartServiceUuid())?.get(uartCharacteristicUuid())?.let { characteristic ->
            characteristic.value = buffer
            getBluetoothScope().launch {
                writeCharacteristic(characteristic)
            }.addDispatcherJob()
            // True only means the write was queued on the Bluetooth scope, not that it completed
            // or succeeded.
            canStartWrite = true
        }
    }
    return canStartWrite
}

private fun write2(commandId: Int, parameters: ByteArray? = null) : Boolean {
    var canStartWrite = false
    preferredConnection()?.run {
        val buffer = getBufferForRequest(commandId, 0, parameters)
        getService(uartServiceUuid())?.get(uartCharacteristicUuid())?.let { characteristic ->
            characteristic.value = buffer
            getBluetoothScope().launch {
                // Write failures are ignored
                try {
                    writeCharacteristic(characteristic)
                } catch (e: Throwable) {
                }
            }.addDispatcherJob()
            // Still true when the launched write later throws, since the exception is swallowed
            // inside the job.
            canStartWrite = true
        }
    }
    return canStartWrite
}

private suspend fun retryWriting(write: () -> Boolean) : ByteArray? {
    // When the write could not even be queued, returns null at once without waiting.
    return if (write()) {
        // Waits at most 30000 ms (30 s) for one response; yields null on timeout or when no
        // channel exists.
        withTimeoutOrNull(30000L) {
            preferredChannel()?.receive()
        }
    } else null
}

private fun showOrHideCustomMessageWith(
        option: Int,
        isRemoteControlEnabled: Boolean,
        resultCallback: (Boolean) -> Unit
) {
    // A fresh random task id per call keeps repeated requests as separate operations.
    UUID.randomUUID().toString().let { taskId ->
        registerStreamingPrioritizedOperation(StreamingPrioritizedOperation(
                taskId = taskId,
                operation = {
                    if (isDebug()) {
                        log("Updating whether to hide/show custom message on the PRD")
                        log("Custom message that is expected to get hidden/shown is option=$option")
                        log("Is Remote Control enabled ? $isRemoteControlEnabled")
                    }
                    readRemoteControl()?.let { remoteControl ->
                        // One bit per custom message option; bit 0 is set only when remote control is enabled,
                        // otherwise the whole mask is cleared
                        val mask = when (option) {
                            // Example: option 0 with remote control enabled gives 0b0010_0000_0000
                            // or 1 = 513; option 3 gives 4096 or 1 = 4097.
                            0 -> 0b0010_0000_0000
                            1 -> 0b0100_0000_0000
                            2 -> 0b1000_0000_0000
                            3 -> 0b0001_0000_0000_0000
                            4 -> 0b0010_0000_0000_0000
                            else -> null
                        }?.let { remoteControlMask ->
                            if (isRemoteControlEnabled) remoteControlMask or 0b0000_0000_0001
                            else 0
                        }
                        // Null only for an option outside 0..4; a disabled remote control still
                        // writes a mask of 0.
                        if (mask != null) {
                            if (isDebug())
                                log("Remote Control mask=$mask")
                            RemoteControl(mask).let { newRemoteControl ->
                                val isSuccessful = writeRemoteControl(newRemoteControl) != null
                                if (isDebug())
                                    log(if (isSuccessful) "Successfully updated custom message's visibility on the PRD"
                                    else "Unable to update custom message's visibility on the PRD")
                                resultCallback(isSuccessful)
                            }
                        } else {
                            if (isDebug()) {
                                log("Could not proceed to updating whether to hide/show custom message on the PRD because the option=$option is not valid")
                                log("Valid options are:")
                                log("OPTION_LOW=0")
                                log("OPTION_HIGH=1")
                                log("OPTION_DANGER=2")
                                log("OPTION_DOSE_HIGH=3")
                                log("OPTION_DOSE_DANGER=4")
                            }
                            resultCallback(false)
                        }
                    } ?: run {
                        if (isDebug())
                            log("Could not proceed to updating hide/show for custom message with option=$option on the PRD because after reading for remote control, it returned NULL")
                        resultCallback(false)
                    }
                }
        ))
    }
}

/**
 * Falls back to the batch setup GATT connection when no regular connection exists, so writes also
 * reach devices being configured in batch.
 */
private fun preferredConnection() = connection() ?: batchSetupGattConnection()

/**
 * Pairs with preferredConnection: responses are read from the batch setup channel whenever the
 * regular channel is absent.
 */
private fun preferredChannel() = communicationChannel() ?: batchSetupDeploymentChannel()
