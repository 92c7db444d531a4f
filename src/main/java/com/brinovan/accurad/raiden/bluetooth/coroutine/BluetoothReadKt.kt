package com.brinovan.accurad.raiden.bluetooth.coroutine

import com.brinovan.accurad.raiden.models.datatransferobject.AboutData
import com.brinovan.accurad.raiden.models.datatransferobject.AlarmsData
import com.brinovan.accurad.raiden.models.datatransferobject.BluetoothData
import com.brinovan.accurad.raiden.models.datatransferobject.DisplayData
import com.brinovan.accurad.raiden.models.datatransferobject.IndicatorsData
import com.brinovan.accurad.raiden.models.datatransferobject.toAboutData
import com.brinovan.accurad.raiden.models.datatransferobject.toAlarmsData
import com.brinovan.accurad.raiden.models.datatransferobject.toBluetoothData
import com.brinovan.accurad.raiden.models.datatransferobject.toDeviceBehavior
import com.brinovan.accurad.raiden.models.datatransferobject.toDisplayData
import com.brinovan.accurad.raiden.models.datatransferobject.toHmiParams
import com.brinovan.accurad.raiden.models.datatransferobject.toIndicatorsData
import com.brinovan.accurad.raiden.models.datatransferobject.toInfo
import com.brinovan.accurad.raiden.models.datatransferobject.toInternalRamParams
import com.brinovan.accurad.raiden.models.datatransferobject.toOperationThresholds
import com.brinovan.accurad.raiden.models.datatransferobject.toSedPrdAlgoParams
import java.util.UUID

// Shared constants and the fetch functions that read device data and hand it to a callback.

private const val LATEST_DOSE_LIMIT = 30
private const val LATEST_EVENT_LIMIT = 1
private const val PARTITION_CHUNK_SIZE = 256
private const val PARTITION_ENABLE_SIZE = 1
const val PARTITION_OFFSET = 4
private const val PARTITION_OFFSET_PROTOCOL = 15
private const val PARTITION_READ_SIZE = 3
private const val PARTITION_SIZEOF_SIZE = 2
private const val PARTITION_SIZE_CHUNK = 1
private const val READ_TIMEOUT = 1500L
private const val RETRY_LIMIT = 5
private const val USER_STORAGE_MAPPING_VERSION = 0
const val USER_STORAGE_REACHBACK_PARTITION_INDEX = 1000
const val USER_STORAGE_REACHBACK_PARTITION_SIZE = 1000
const val USER_STORAGE_SETTINGS_PARTITION_INDEX = 1
const val USER_STORAGE_SETTINGS_PARTITION_SIZE = 199
const val USER_STORAGE_SUPERVISION_PARTITION_INDEX = 200
const val USER_STORAGE_SUPERVISION_PARTITION_SIZE = 800
const val USER_STORAGE_VERSION_PARTITION_INDEX = 0
const val USER_STORAGE_VERSION_PARTITION_SIZE = 1
const val VERSION_APPLICATION: Byte = 17

fun fetchBluetoothData(completion: (BluetoothData?) -> Unit) {

    // A fresh random id per call, so two calls never share an id, even when they read the same
    // data.
    val operationId = UUID.randomUUID().toString()
    // Both reads always run, even when the first returns null. Completion gets a result only when
    // both parse; otherwise it gets null, and it is called once either way.
    val block: suspend () -> Unit = block@{
        val deviceBehaviorBytes = readDeviceBehavior()
        val deviceBehaviorParams = deviceBehaviorBytes?.toDeviceBehavior()
        val internalRamParamsBytes = readInternalRam()
        val internalRamParams = internalRamParamsBytes?.toInternalRamParams()
        if (deviceBehaviorParams != null && internalRamParams != null) {
            completion(deviceBehaviorParams.toBluetoothData(internalRamParams))
            return@block
        }
        completion(null)
    }

    val operation = StreamingPrioritizedOperation(operationId, block)
    // Nothing is read here. The function returns once the operation is registered, and completion
    // is invoked later from the block.
    registerStreamingPrioritizedOperation(operation)
}

fun fetchAboutData(completion: (AboutData?) -> Unit) {
    val operationId = UUID.randomUUID().toString()
    // A failed read or parse passes straight through as null, with no separate failure branch.
    val block: suspend () -> Unit = {
        val aboutSettingsBytes = readAboutSettings()
        val aboutData = aboutSettingsBytes?.toAboutData()
        completion(aboutData)
    }

    val operation = StreamingPrioritizedOperation(operationId, block)
    registerStreamingPrioritizedOperation(operation)

}

fun fetchAlarmsData(completion: (AlarmsData?) -> Unit) {
    val operationId = UUID.randomUUID().toString()
    // All three reads run in order before any check, so one failed read does not stop the others.
    // Any null among them yields completion(null).
    val block: suspend () -> Unit = {
        val hmiParams = readHmi()?.toHmiParams()
        val sedPrdAlgoParams = readSedPrdAlgorithm()?.toSedPrdAlgoParams()
        val operatingThresholds = readOperatingThreshold()?.toOperationThresholds()
        when {
            hmiParams != null && sedPrdAlgoParams != null && operatingThresholds != null -> {
                completion(hmiParams.toAlarmsData(sedPrdAlgoParams, operatingThresholds))
            }

            else -> completion(null)
        }
    }

    val operation = StreamingPrioritizedOperation(operationId, block)
    registerStreamingPrioritizedOperation(operation)

}

fun fetchDisplayData(completion: (DisplayData?) -> Unit) {
    val operationId = UUID.randomUUID().toString()
    // HMI, device behavior and about settings are each read and parsed. The display data is built
    // only if none of them is null.
    val block: suspend () -> Unit = {
        val hmiParams = readHmi()?.toHmiParams()
        val deviceBehaviorParams = readDeviceBehavior()?.toDeviceBehavior()
        val aboutData = readAboutSettings()?.toAboutData()
        when {
            hmiParams != null && deviceBehaviorParams != null && aboutData != null -> {
                completion(hmiParams.toDisplayData(deviceBehaviorParams, aboutData))
            }

            else -> completion(null)
        }
    }

    val operation = StreamingPrioritizedOperation(operationId, block)
    registerStreamingPrioritizedOperation(operation)
}

fun fetchIndicatorsData(completion: (IndicatorsData?) -> Unit) {
    val operationId = UUID.randomUUID().toString()
    // The HMI parameters alone decide the result: indicators when they parse, null otherwise.
    val block: suspend () -> Unit = block@{
        val hmiParams = readHmi()?.toHmiParams()
        if (hmiParams != null) {
            completion(hmiParams.toIndicatorsData())
            return@block
        }
        completion(null)
    }

    val operation = StreamingPrioritizedOperation(operationId, block)
    registerStreamingPrioritizedOperation(operation)
}

fun fetchBatteryType(completion: (Byte?) -> Unit) {
    val operationId = UUID.randomUUID().toString()
    val block: suspend () -> Unit = block@{
        // A null at any step of the chain (read, parse or info) ends up as completion(null).
        val batteryType = readDeviceBehavior()?.toDeviceBehavior()?.toInfo()?.batteryType
        if (batteryType != null) {
            completion(batteryType)
            return@block
        }
        completion(null)
    }

    val operation = StreamingPrioritizedOperation(operationId, block)
    registerStreamingPrioritizedOperation(operation)
}
