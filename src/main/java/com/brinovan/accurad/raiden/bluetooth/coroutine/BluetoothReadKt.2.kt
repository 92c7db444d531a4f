package com.brinovan.accurad.raiden.bluetooth.coroutine

import com.brinovan.accurad.raiden.models.datatransferobject.ButtonsStateData
import com.brinovan.accurad.raiden.models.datatransferobject.CustomMessage
import com.brinovan.accurad.raiden.models.datatransferobject.DateTimeData
import com.brinovan.accurad.raiden.models.datatransferobject.OperatingThresholds
import com.brinovan.accurad.raiden.models.datatransferobject.SystemState
import com.brinovan.accurad.raiden.models.datatransferobject.serialNumberText
import com.brinovan.accurad.raiden.models.datatransferobject.toAboutData
import com.brinovan.accurad.raiden.models.datatransferobject.toCustomMessage
import com.brinovan.accurad.raiden.models.datatransferobject.toDateTime
import com.brinovan.accurad.raiden.models.datatransferobject.toDateTimeData
import com.brinovan.accurad.raiden.models.datatransferobject.toHmiParams
import com.brinovan.accurad.raiden.models.datatransferobject.toSedPrdAlgoParams
import com.brinovan.accurad.raiden.shared.PrdUtils
import java.util.UUID

fun fetchDateTimeData(completion: (DateTimeData?) -> Unit) {
    val operation = StreamingPrioritizedOperation(
        UUID.randomUUID().toString()
    ) {
        val hmiParams = readHmi()?.toHmiParams()
        val dateTime = readDateAndTime()?.toDateTime()

        // Both reads must succeed. If either returns null, the caller gets null rather than
        // partial data.
        if (hmiParams != null && dateTime != null)
            completion(hmiParams.toDateTimeData(dateTime))
        else
            completion(null)
    }

    registerStreamingPrioritizedOperation(operation)
}

fun fetchCustomMessagesData(completion: (List<CustomMessage>?) -> Unit) {
    val operation = StreamingPrioritizedOperation(
        UUID.randomUUID().toString()
    ) {
        val messages = ArrayList<CustomMessage>()
        // A reply whose option differs from the one requested is dropped, so it counts as unread
        // and the list falls short of five.
        listOf(0, 1, 2, 3, 4).forEach { option ->
            readCustomMessage(option)
                ?.toCustomMessage()
                ?.takeIf { it.option == option }
                ?.let { customMessage -> messages.add(customMessage) }
        }

        // Only report the messages when every option could be read
        if (messages.count() != 5)
            completion(null)
        else
            completion(messages)
    }

    registerStreamingPrioritizedOperation(operation)
}

fun fetchDiscreetModeUsability(completion: (Boolean?) -> Unit) {
    val operation = StreamingPrioritizedOperation(
        UUID.randomUUID().toString()
    ) {
        val isDiscreetModeEnabled = isDiscreetModeEnabled()
        if (isDiscreetModeEnabled != null) {
            completion(isDiscreetModeEnabled)
        } else {
            // Usable when the discreet bit is set in the system state mask. Other bits are
            // ignored.
            val isDiscreetModeUsable = readMeasurement(ButtonsStateData())?.let { buttonsStateData ->
                (buttonsStateData.systemState and SystemState.SYSTEM_STATE_DISCREET.value) != 0
            }

            // Only a value that was actually read is stored. A failed read leaves nothing stored,
            // so the next call reads the device again.
            isDiscreetModeUsable?.let { isDiscreetModeEnabled(it) }

            completion(isDiscreetModeUsable)
        }
    }

    registerStreamingPrioritizedOperation(operation)
}

fun fetchSerialNumber(completion: (String?) -> Unit) {
    val operation = StreamingPrioritizedOperation(
        UUID.randomUUID().toString()
    ) {
        val serialNumber = prdSerialNumber()
        if (serialNumber != null) {
            completion(serialNumber)
        } else {
            val serialNumber2 =
                readAboutSettings()?.toAboutData()?.device?.serialNumberText()

            // The serial number is stored only when the about data yields one. Null is never
            // stored, so a later call retries the read.
            serialNumber2?.let { prdSerialNumber(it) }

            completion(serialNumber2)
        }
    }

    registerStreamingPrioritizedOperation(operation)
}

fun fetchOperatingThresholds(completion: (Boolean) -> Unit) {
    val operation = StreamingPrioritizedOperation(
        UUID.randomUUID().toString()
    ) {
        var success = false

        // With no connected peripheral, this reports false without reading any parameter.
        val connectedPrd = connectedPrdPeripheral() ?: run {
            completion(success)
            return@StreamingPrioritizedOperation
        }

        readParameter(OperatingThresholds())?.let { operatingThresholds ->
            PrdUtils.getOrCreatePrdInfo(connectedPrd.address).operatingThresholds = operatingThresholds
            success = true
        }

        completion(success)
    }

    registerStreamingPrioritizedOperation(operation)
}

fun fetchSedPrdAlgorithm(completion: (() -> Unit)?) {
    val operation = StreamingPrioritizedOperation(
        UUID.randomUUID().toString()
    ) {
        connectedPrdPeripheral()?.let { connectedPrd ->
            readSedPrdAlgorithm()?.let { sedPrdAlgorithm ->
                PrdUtils.getOrCreatePrdInfo(connectedPrd.address).sedPrdAlgoParams = sedPrdAlgorithm.toSedPrdAlgoParams()
            }
        }

        // This runs whether or not anything was stored, so the caller cannot tell success from
        // failure.
        completion?.invoke()
    }

    registerStreamingPrioritizedOperation(operation)
}
