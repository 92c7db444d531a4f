package com.brinovan.accurad.raiden.bluetooth.coroutine

import com.beepiz.bluetooth.gattcoroutines.GattConnection
import com.beepiz.bluetooth.gattcoroutines.extensions.get
import com.brinovan.accurad.raiden.bluetooth.convertRequestParamsToBytes
import com.brinovan.accurad.raiden.bluetooth.copyInto
import com.brinovan.accurad.raiden.bluetooth.getBufferForRequest
import com.brinovan.accurad.raiden.bluetooth.getBufferNeededForRequest
import com.brinovan.accurad.raiden.bluetooth.uartCharacteristicUuid
import com.brinovan.accurad.raiden.bluetooth.uartServiceUuid
import com.brinovan.accurad.raiden.models.datatransferobject.PrdCommand
import com.brinovan.accurad.raiden.shared.isDebug
import com.brinovan.accurad.raiden.shared.log

import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.launch

// Readers for settings and measurement data, plus the generic read helpers
// that send a request over the UART characteristic.
@ObsoleteCoroutinesApi
suspend fun readSed15keVData(): ByteArray? {
    if (isDebug()) log("Reading Sed15keV data")
    val readData = retryReading { read(PrdCommand.SED_15_KEV.id) }?.let { responseData ->
        extractSettingsReadResponseData(responseData, PrdCommand.SED_15_KEV.id)
    }
    if (isDebug()) log("Finished Sed15keV data")
    return readData
}

@ExperimentalUnsignedTypes
suspend fun read(commandId: Int, parameters: ByteArray? = null): Boolean {
    // Returns false when there is no preferred connection or the UART service or characteristic is
    // missing, so callers can tell that no request was sent.
    val gattConnection = preferredConnection() ?: return false
    val writeBuffer =
        getBufferNeededForRequest(commandId, 1, parameters)

    val charac = gattConnection
        .getService(uartServiceUuid())
        ?.get(uartCharacteristicUuid())
    charac ?: return false
    charac.value = writeBuffer
    // True only means the request was written. The response is not read here, and callers extract
    // it themselves.
    gattConnection.writeCharacteristic(charac)
    return true
}

@ExperimentalUnsignedTypes
private suspend fun read2(commandId: Int, parameters: ByteArray? = null, isCmdForParameter: Boolean = false): Boolean {
    val gattConnection = preferredConnection() ?: return false
    val writeBuffer = getBufferForRequest(commandId, 1, parameters, isCmdForParameter)
    val charac = gattConnection
        .getService(uartServiceUuid())
        ?.get(uartCharacteristicUuid())
    charac ?: return false
    charac.value = writeBuffer
    gattConnection.writeCharacteristic(charac)
    return true
}

@ExperimentalUnsignedTypes
private suspend fun <T : Any> readData(data: T): Boolean {
    // A type without a ProtocolInfo annotation cannot be read, and this returns false without
    // touching the connection.
    val info: ProtocolInfo? = data::class.annotations.find {
        it is ProtocolInfo
    } as? ProtocolInfo
    info?.let {
        val gattConnection = preferredConnection() ?: return false
        // The data object is serialized as request parameters only for commands flagged
        // readWithParameter. Other commands send no payload.
        val parameters = if (it.command.readWithParameter)
            convertRequestParamsToBytes(data)
        else
            null
        val writeBuffer = getBufferForRequest(
            it.command.id,
            1,
            parameters,
            it.command.cmdForParameter
        )
        val charac = gattConnection
            .getService(uartServiceUuid())
            ?.get(uartCharacteristicUuid())
        charac ?: return false
        charac.value = writeBuffer
        // The write is launched on bluetoothScope and registered with addDispatcherJob, so true
        // means the write was started, not that it has finished or that a response arrived.
        addDispatcherJob(bluetoothScope.launch { gattConnection.writeCharacteristic(charac) })
        return true
    }
    return false
}

@ExperimentalUnsignedTypes
internal inline fun <reified T> readData(): Boolean {
    val info: ProtocolInfo? = T::class.annotations.find {
        it is ProtocolInfo
    } as? ProtocolInfo
    info?.let {
        val gattConnection = preferredConnection() ?: return false
        // This reified variant has no instance to serialize, so it never sends parameters.
        val parameters = null
        val writeBuffer = getBufferForRequest(
            it.command.id,
            1,
            parameters
        )
        if (isDebug()) log("readParameter command=${it.command}(${it.command.id}) parameters=null")
        val charac = gattConnection
            .getService(uartServiceUuid())
            ?.get(uartCharacteristicUuid())
        charac ?: return false
        charac.value = writeBuffer
        addDispatcherJob(bluetoothScope.launch { gattConnection.writeCharacteristic(charac) })
        return true
    }
    return false
}

@ExperimentalUnsignedTypes
@ObsoleteCoroutinesApi
suspend fun <T : Any> readMeasurement(data: T): T? {
    val info: ProtocolInfo? = data::class.annotations.find {
        it is ProtocolInfo
    } as? ProtocolInfo
    // Without ProtocolInfo there is no command id to send or to match the response against.
    info ?: return null
    val responseData = retryReading { readData(data) }?.let { buffer ->
        extractMeasurementReadResponseData(buffer, info.command.id)
    }
    if (isDebug()) {
        if (responseData == null) {
            log("readData command=${info.command}(${info.command.id}) output=null")
        } else {
            log(
                "readData command=${info.command}(${info.command.id}) output=(length=${responseData.size})"
            )
        }
    }
    // Returns null when reading failed. Otherwise the response bytes are copied into data.
    return responseData?.copyInto(data)
}
