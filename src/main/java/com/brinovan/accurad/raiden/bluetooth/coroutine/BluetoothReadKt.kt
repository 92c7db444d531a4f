/*
 * Builds coroutine-based reads against a connected device over a GATT UART characteristic and
 * turns the raw replies into typed data objects. Each public fetch function wraps its reads in a
 * suspend block and registers it as a StreamingPrioritizedOperation with a random UUID string as
 * its id. The block ends by handing either a result or null to the caller's completion. Lower
 * down, readMeasurement, readSettings and readParameter look up the ProtocolInfo annotation on a
 * data object and write a request frame. They then call retryReading to collect reply chunks from
 * the preferred channel until the announced length has arrived, check or trim those bytes, and
 * copy them back into an object.
 */
package com.brinovan.accurad.raiden.bluetooth.coroutine

import android.content.Context
import com.beepiz.bluetooth.gattcoroutines.GattConnection
import com.beepiz.bluetooth.gattcoroutines.extensions.get
import com.brinovan.accurad.raiden.bluetooth.batchsetup.batchSetupDeploymentChannel
import com.brinovan.accurad.raiden.bluetooth.batchsetup.batchSetupGattConnection
import com.brinovan.accurad.raiden.bluetooth.convertRequestParamsToBytes
import com.brinovan.accurad.raiden.bluetooth.copyInto
import com.brinovan.accurad.raiden.bluetooth.decode
import com.brinovan.accurad.raiden.bluetooth.getBufferForRequest
import com.brinovan.accurad.raiden.bluetooth.getBufferNeededForRequest
import com.brinovan.accurad.raiden.bluetooth.uartCharacteristicUuid
import com.brinovan.accurad.raiden.bluetooth.uartServiceUuid
import com.brinovan.accurad.raiden.bluetooth.usignedContentToString
import com.brinovan.accurad.raiden.models.datatransferobject.AboutData
import com.brinovan.accurad.raiden.models.datatransferobject.AlarmsData
import com.brinovan.accurad.raiden.models.datatransferobject.BluetoothData
import com.brinovan.accurad.raiden.models.datatransferobject.ButtonsStateData
import com.brinovan.accurad.raiden.models.datatransferobject.CustomMessage
import com.brinovan.accurad.raiden.models.datatransferobject.DateTimeData
import com.brinovan.accurad.raiden.models.datatransferobject.DisplayData
import com.brinovan.accurad.raiden.models.datatransferobject.DoseDescriptionList
import com.brinovan.accurad.raiden.models.datatransferobject.DoseLogData
import com.brinovan.accurad.raiden.models.datatransferobject.DoseSummary
import com.brinovan.accurad.raiden.models.datatransferobject.HmiParams
import com.brinovan.accurad.raiden.models.datatransferobject.IndicatorsData
import com.brinovan.accurad.raiden.models.datatransferobject.N42ReportHeaderData
import com.brinovan.accurad.raiden.models.datatransferobject.OperatingThresholds
import com.brinovan.accurad.raiden.models.datatransferobject.PrdCommand
import com.brinovan.accurad.raiden.models.datatransferobject.PrdDate
import com.brinovan.accurad.raiden.models.datatransferobject.SedPrd15KevMergedMeasurementBattery
import com.brinovan.accurad.raiden.models.datatransferobject.SystemState
import com.brinovan.accurad.raiden.models.datatransferobject.hardwareVersionText
import com.brinovan.accurad.raiden.models.datatransferobject.isValid
import com.brinovan.accurad.raiden.models.datatransferobject.isValid2
import com.brinovan.accurad.raiden.models.datatransferobject.nameText
import com.brinovan.accurad.raiden.models.datatransferobject.serialNumberText
import com.brinovan.accurad.raiden.models.datatransferobject.softwareVersionText
import com.brinovan.accurad.raiden.models.datatransferobject.toAboutData
import com.brinovan.accurad.raiden.models.datatransferobject.toAlarmsData
import com.brinovan.accurad.raiden.models.datatransferobject.toBluetoothData
import com.brinovan.accurad.raiden.models.datatransferobject.toCustomMessage
import com.brinovan.accurad.raiden.models.datatransferobject.toDateTime
import com.brinovan.accurad.raiden.models.datatransferobject.toDateTimeData
import com.brinovan.accurad.raiden.models.datatransferobject.toDeviceBehavior
import com.brinovan.accurad.raiden.models.datatransferobject.toDisplayData
import com.brinovan.accurad.raiden.models.datatransferobject.toHmiParams
import com.brinovan.accurad.raiden.models.datatransferobject.toIndicatorsData
import com.brinovan.accurad.raiden.models.datatransferobject.toInfo
import com.brinovan.accurad.raiden.models.datatransferobject.toInternalRamParams
import com.brinovan.accurad.raiden.models.datatransferobject.toMeasurementReadResponse
import com.brinovan.accurad.raiden.models.datatransferobject.toOperationThresholds
import com.brinovan.accurad.raiden.models.datatransferobject.toSedPrd15KevMergedMeasurementBattery
import com.brinovan.accurad.raiden.models.datatransferobject.toSedPrdAlgoParams
import com.brinovan.accurad.raiden.models.datatransferobject.toSettingsReadResponse
import com.brinovan.accurad.raiden.shared.PrdUtils
import com.brinovan.accurad.raiden.shared.isDebug
import com.brinovan.accurad.raiden.shared.log
import java.util.UUID
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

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
/**
 * Each partition's index plus its size equals the next partition's index: version 0+1 gives
 * settings at 1, settings 1+199 gives supervision at 200, and supervision 200+800 gives reachback
 * at 1000, which runs to 2000. Changing one size therefore shifts every later index.
 */
const val USER_STORAGE_REACHBACK_PARTITION_INDEX = 1000
const val USER_STORAGE_REACHBACK_PARTITION_SIZE = 1000
const val USER_STORAGE_SETTINGS_PARTITION_INDEX = 1
const val USER_STORAGE_SETTINGS_PARTITION_SIZE = 199
const val USER_STORAGE_SUPERVISION_PARTITION_INDEX = 200
const val USER_STORAGE_SUPERVISION_PARTITION_SIZE = 800
const val USER_STORAGE_VERSION_PARTITION_INDEX = 0
const val USER_STORAGE_VERSION_PARTITION_SIZE = 1
const val VERSION_APPLICATION: Byte = 17

/**
 * Reads device behavior and then internal RAM, one after the other. The second read runs even when
 * the first returned null. The combined BluetoothData is reported only when both reads parse;
 * otherwise completion receives null.
 */
fun fetchBluetoothData(completion: (BluetoothData?) -> Unit) {

    val operationId = UUID.randomUUID().toString()
    val block: suspend () -> Unit = block@{
        val deviceBehaviorBytes = readDeviceBehavior()
        val deviceBehaviorParams = deviceBehaviorBytes?.toDeviceBehavior()
        val internalRamParamsBytes = readInternalRam()
        val internalRamParams = internalRamParamsBytes?.toInternalRamParams()
        if (deviceBehaviorParams != null && internalRamParams != null) {
            completion(toBluetoothData(deviceBehaviorParams, internalRamParams))
            return@block
        }
        completion(null)
    }

    val operation = StreamingPrioritizedOperation(operationId, block)
    // The block is only handed over here and not invoked. When it runs, and therefore when
    // completion fires, is decided by registerStreamingPrioritizedOperation.
    registerStreamingPrioritizedOperation(operation)
}

/**
 * Passes the parsed about settings straight through, so a failed read or parse reaches completion
 * as null.
 */
fun fetchAboutData(completion: (AboutData?) -> Unit) {
    val operationId = UUID.randomUUID().toString()
    val block: suspend () -> Unit = {
        val aboutSettingsBytes = readAboutSettings()
        val aboutData = aboutSettingsBytes?.toAboutData()
        completion(aboutData)
    }

    val operation = StreamingPrioritizedOperation(operationId, block)
    registerStreamingPrioritizedOperation(operation)

}

/**
 * Runs all three reads in turn, HMI, SED/PRD algorithm and operating thresholds, even when an
 * earlier one failed. Any null among them makes the whole result null.
 */
fun fetchAlarmsData(completion: (AlarmsData?) -> Unit) {
    val operationId = UUID.randomUUID().toString()
    val block: suspend () -> Unit = {
        val hmiParams = readHmi()?.toHmiParams()
        val sedPrdAlgoParams = readSedPrdAlgorithm()?.toSedPrdAlgoParams()
        val operatingThresholds = readOperatingThreshold()?.toOperationThresholds()
        when {
            hmiParams != null && sedPrdAlgoParams != null && operatingThresholds != null -> {
                completion(toAlarmsData(hmiParams, sedPrdAlgoParams, operatingThresholds))
            }

            else -> completion(null)
        }
    }

    val operation = StreamingPrioritizedOperation(operationId, block)
    registerStreamingPrioritizedOperation(operation)

}

/**
 * Reads HMI, device behavior and about settings in that order. All three must parse before
 * toDisplayData is called; any missing part yields null.
 */
fun fetchDisplayData(completion: (DisplayData?) -> Unit) {
    val operationId = UUID.randomUUID().toString()
    val block: suspend () -> Unit = {
        val hmiParams = readHmi()?.toHmiParams()
        val deviceBehaviorParams = readDeviceBehavior()?.toDeviceBehavior()
        val aboutData = readAboutSettings()?.toAboutData()
        when {
            hmiParams != null && deviceBehaviorParams != null && aboutData != null -> {
                completion(toDisplayData(hmiParams, deviceBehaviorParams, aboutData))
            }

            else -> completion(null)
        }
    }

    val operation = StreamingPrioritizedOperation(operationId, block)
    registerStreamingPrioritizedOperation(operation)
}

/**
 * Only the HMI parameters are read here; the indicator data is derived from them with no further
 * device round trip.
 */
fun fetchIndicatorsData(completion: (IndicatorsData?) -> Unit) {
    val operationId = UUID.randomUUID().toString()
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

/**
 * Each link of the safe-call chain can end it. A failed read, an unparsable behavior block or a
 * missing info object all result in null.
 */
fun fetchBatteryType(completion: (Byte?) -> Unit) {
    val operationId = UUID.randomUUID().toString()
    val block: suspend () -> Unit = block@{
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

/**
 * Both HMI and the device date and time must be read before toDateTimeData combines them.
 */
fun fetchDateTimeData(completion: (DateTimeData?) -> Unit) {
    val operation = StreamingPrioritizedOperation(
        UUID.randomUUID().toString()
    ) {
        val hmiParams = readHmi()?.toHmiParams()
        val dateTime = readDateAndTime()?.toDateTime()

        if (hmiParams != null && dateTime != null)
            completion(toDateTimeData(hmiParams, dateTime))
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
        // Reads the five message slots 0 to 4 one at a time. A reply whose decoded option differs
        // from the requested slot is dropped. For example, if slot 3 answers with option 2, only
        // four messages are collected and completion receives null.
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

/**
 * Uses the value from isDiscreetModeEnabled() when it is non-null. Otherwise it reads the buttons
 * state measurement and reports whether the discreet bit is set in systemState.
 */
fun fetchDiscreetModeUsability(completion: (Boolean?) -> Unit) {
    val operation = StreamingPrioritizedOperation(
        UUID.randomUUID().toString()
    ) {
        val isDiscreetModeEnabled = isDiscreetModeEnabled()
        if (isDiscreetModeEnabled != null) {
            completion(isDiscreetModeEnabled)
        } else {
            // The bitwise and is non-zero only when the SYSTEM_STATE_DISCREET bit is present. A
            // failed measurement leaves the value null.
            val isDiscreetModeUsable = readMeasurement(ButtonsStateData())?.let { buttonsStateData ->
                (buttonsStateData.systemState and SystemState.SYSTEM_STATE_DISCREET.value) != 0
            }

            // Only a non-null reading is passed to isDiscreetModeEnabled(Boolean). A null reading
            // goes to completion without being stored.
            isDiscreetModeUsable?.let { isDiscreetModeEnabled(it) }

            completion(isDiscreetModeUsable)
        }
    }

    registerStreamingPrioritizedOperation(operation)
}

/**
 * Prefers the value from prdSerialNumber(). Otherwise it reads the about settings, passes a
 * non-null serial text to prdSerialNumber(String) and reports it. A null from the read is reported
 * as null.
 */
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

            serialNumber2?.let { prdSerialNumber(it) }

            completion(serialNumber2)
        }
    }

    registerStreamingPrioritizedOperation(operation)
}

/**
 * Reports true only when a peripheral is connected and the thresholds parameter was read. The
 * parsed thresholds are stored on the PrdUtils info for that peripheral's address, not passed to
 * the caller.
 */
fun fetchOperatingThresholds(completion: (Boolean) -> Unit) {
    val operation = StreamingPrioritizedOperation(
        UUID.randomUUID().toString()
    ) {
        var success = false

        val connectedPrd = connectedPrdPeripheral() ?: run {
            completion(success)
            // The labelled return leaves the block early, so completion is called once with false
            // and the read is skipped.
            return@StreamingPrioritizedOperation
        }

        // This goes through readParameter, so the reply is decoded and trimmed by copyBuffer and
        // then parsed by toOperationThresholds through parseInto.
        readParameter(OperatingThresholds())?.let { operatingThresholds ->
            PrdUtils.getOrCreatePrdInfo(connectedPrd.address).operatingThresholds = operatingThresholds
            success = true
        }

        completion(success)
    }

    registerStreamingPrioritizedOperation(operation)
}

/**
 * Stores the SED/PRD algorithm parameters on the connected peripheral's info when both the
 * peripheral and the read are present. Completion carries no outcome and is invoked in every case,
 * including when nothing was stored.
 */
fun fetchSedPrdAlgorithm(completion: (() -> Unit)?) {
    val operation = StreamingPrioritizedOperation(
        UUID.randomUUID().toString()
    ) {
        connectedPrdPeripheral()?.let { connectedPrd ->
            readSedPrdAlgorithm()?.let { sedPrdAlgorithm ->
                PrdUtils.getOrCreatePrdInfo(connectedPrd.address).sedPrdAlgoParams = sedPrdAlgorithm.toSedPrdAlgoParams()
            }
        }

        completion?.invoke()
    }

    registerStreamingPrioritizedOperation(operation)
}

/**
 * Unlike the other fetchers, this one stops at the first missing piece. The reads run in order:
 * about data, thresholds, buttons state, then HMI. Each later read is skipped once an earlier one
 * is null, and completion receives null.
 */
fun fetchN42ReportHeaderData(completion: (N42ReportHeaderData?) -> Unit) {
    val id = UUID.randomUUID().toString()

    val operation: suspend () -> Unit = {
        if (isDebug()) {
            log("Fetching header data for N42 report")
        }

        val aboutData = readAboutSettings()?.toAboutData()

        if (aboutData == null) {
            if (isDebug()) {
                log("Unable to fetch N42 report header data because about data is NULL")
            }
            completion(null)
        } else {
            val thresholds = readOperatingThreshold()?.toOperationThresholds()

            if (thresholds == null) {
                if (isDebug()) {
                    log("Unable to fetch N42 report header data because operating thresholds is NULL")
                }
                completion(null)
            } else {

                // Buttons state is read with readParameter here, whereas
                // fetchDiscreetModeUsability reads it with readMeasurement.
                val buttons = readParameter(ButtonsStateData())

                if (buttons == null) {
                    if (isDebug()) {
                        log("Unable to fetch N42 report header data because buttons state data is NULL")
                    }
                    completion(null)
                } else {
                    val hmi = readHmi()?.toHmiParams()

                    if (hmi == null) {
                        if (isDebug()) {
                            log("Could not return display unit of measure because HMI is NULL")
                        }
                        completion(null)
                    } else {
                        // The calibration date bytes are copied into a fresh PrdDate so that they
                        // can be turned into a Date for the report.
                        val calibrationDate = thresholds.calibrationDate.copyInto(PrdDate())
                        val serialNumber = aboutData.device.serialNumberText()
                        val firmwareVersion = aboutData.softwareVersionText()
                        val boxHardwareVersion = aboutData.hardwareVersionText()
                        val boxName = aboutData.device.nameText()
                        // Expired means the SYSTEM_STATE_CALIBRATION_EXPIRED bit is set in
                        // systemState. The masked value is then greater than zero, while an unset
                        // bit gives 0 and false.
                        val isCalibrationExpired =
                            (buttons.systemState and SystemState.SYSTEM_STATE_CALIBRATION_EXPIRED.value) > 0
                        val unit = hmi.display.unit

                        val dateFormat = hmi.dateTime.dateFormat
                        val timeFormat = hmi.dateTime.timeFormat

                        val result = N42ReportHeaderData(
                            serialNumber,
                            boxName,
                            firmwareVersion,
                            boxHardwareVersion,
                            calibrationDate.toDate(),
                            isCalibrationExpired,
                            unit,
                            timeFormat,
                            dateFormat
                        )

                        if (isDebug()) {
                            log("Calibration date = $calibrationDate")
                            log("System state = ${buttons.systemState}")
                            log("Is calibration expired date = ${result.isCalibrationExpired}")
                            log("Successfully fetched N42 header data")
                        }
                        completion(result)
                    }
                }
            }
        }
    }

    registerStreamingPrioritizedOperation(
        StreamingPrioritizedOperation(
            id,
            operation
        )
    )
}

/**
 * Reads the dose summary, then pulls dose log records in batches from the highest index downwards.
 * Progress is reported after each batch, and shouldCancel is checked before the first batch and
 * after every batch. Finally the records are de-duplicated by id and returned newest id first.
 * Cancelling or a missing address or summary gives null.
 */
fun fetchAllDoses(
    context: Context,
    onProgress: ((Pair<Int, List<DoseLogData>>) -> Unit)? = null,
    shouldCancel: () -> Boolean = { false },
    completion: (List<DoseLogData>?) -> Unit
) {
    val uuid = UUID.randomUUID().toString()

    val operation: suspend () -> Unit = operation@{
        if (isDebug()) {
            log("Fetching all doses")
        }

        val address = connectedPrdPeripheral()?.address

        if (address == null) {
            if (isDebug()) {
                log("Could not proceed to fetching all doses because address is NULL")
            }
            completion(null)
        } else {
            // The PrdInfo for this address is fetched once and reused by every watchdog run inside
            // the loop.
            val prd = PrdUtils.getOrCreatePrdInfo(address)
            val doseSummary = readMeasurement(DoseSummary())

            if (doseSummary == null) {
                if (isDebug()) {
                    log("Could not proceed to fetching all doses because dose summary is NULL")
                }
                completion(null)
            } else {
                if (isDebug()) {
                    log("Dose summary = $doseSummary")
                }

                val maxNumberOfDoses = doseSummary.maxNumberOfRecords.toInt()
                val recordedCount = doseSummary.numberOfRecords.toInt()
                // Never asks for more than the device can hold. For example, max 500 with 620
                // recorded fetches 500, while max 500 with 12 recorded fetches 12. When this is 0
                // the loop is skipped and completion gets an empty list.
                val numberOfDosesToFetch = min(maxNumberOfDoses, recordedCount)
                var numberOfDosesToRead = numberOfDosesToFetch

                val doses = arrayListOf<DoseLogData>()

                if (shouldCancel()) {
                    if (isDebug()) {
                        log("Could not proceed to fetching all doses because it is cancelled")
                    }
                    completion(null)
                } else {
                    while (numberOfDosesToRead > 0) {
                        // Defaults to 1 so that a batch that failed or returned only zero ids
                        // still lowers the remaining count. That guarantees the loop ends, at the
                        // cost of skipping that position.
                        var numberOfDosesRead = 1

                        // The request ends at the highest index not yet read, numberOfDosesToRead
                        // - 1. How many records the batch spans is up to
                        // DoseDescriptionList.createFromEndIndex.
                        val dosesToRead = DoseDescriptionList.createFromEndIndex(
                            numberOfDosesToRead - 1
                        )

                        val doseDescriptionList = readMeasurement<DoseDescriptionList>(dosesToRead)

                        if (doseDescriptionList == null) {
                            if (isDebug()) {
                                log("Unable to fetch subset of all doses because dose description list is NULL")
                                log("index info = [" + dosesToRead.index.joinToString(", ") + "]")
                            }
                        } else {
                            val filteredListOfDoseLogData = doseDescriptionList.listOfDoseLogData.filter {
                                // Records with id 0 are dropped and do not count towards the
                                // remaining total.
                                it.id != 0u
                            }

                            doses.addAll(
                                filteredListOfDoseLogData.sortedByDescending { it.id }
                            )
                            // The remaining count drops by the number of nonzero-id records this
                            // batch returned, or by one when it returned none.
                            numberOfDosesRead = max(filteredListOfDoseLogData.size, 1)
                        }

                        // For example, with 100 to read, a batch that yields 30 non-zero records
                        // leaves 70. The next request then ends at index 69.
                        numberOfDosesToRead -= numberOfDosesRead

                        // Rounded to the nearest percent and capped at 100; may stay below 100 even when fetching succeeds
                        val progressPercent = min(
                            ((doses.size.toFloat() / numberOfDosesToFetch) * 100).roundToInt(),
                            100
                        )

                        if (isDebug()) {
                            log("Fetching all doses $progressPercent% ...")
                        }

                        // The callback receives a newly sorted list, not the doses list that the
                        // loop keeps appending to.
                        onProgress?.invoke(Pair(progressPercent, doses.sortedByDescending { it.id }))

                        if (shouldCancel()) {
                            if (isDebug()) {
                                log("Fetching all doses is cancelled")
                            }
                            completion(null)
                            // Returning from the labelled operation skips the de-duplication and
                            // the final completion, so the caller sees only this null.
                            return@operation
                        }

                        // When at least 1500 ms have passed since lastDoseRead, the watchdog runs
                        // between batches and isRunningWatchdog is cleared afterwards.
                        val differenceMS = System.currentTimeMillis() - lastDoseRead
                        if (differenceMS >= 1500L){
                            runWatchdog(context, prd)
                            isRunningWatchdog = false
                        }
                    }

                    // distinctBy keeps the first record seen for each id, so a record repeated
                    // across batches appears once.
                    val distinctBy = doses.distinctBy { doseLog -> doseLog.id }
                    val result = distinctBy.sortedByDescending { it.id }

                    if (isDebug()) {
                        log("Successfully fetched all doses, size=${result.size}, recordedCount=${recordedCount}, numberOfDosesToFetch=${numberOfDosesToFetch}")
                        log("First dose = ${result.firstOrNull()}")
                        log("Last dose = ${result.lastOrNull()}")
                    }
                    completion(result)
                }
            }
        }
    }

    registerStreamingPrioritizedOperation(
        StreamingPrioritizedOperation(
            uuid,
            operation
        )
    )
}

// Readers for settings and measurement data, plus the generic read helpers
// that send a request over the UART characteristic.
@ObsoleteCoroutinesApi
suspend fun readSed15keVData(): ByteArray? {
    // Sends the SED_15_KEV command through read and collects the chunked reply. The payload is
    // returned only if it checks out as a settings response for that command id; otherwise the
    // result is null.
    if (isDebug()) log("Reading Sed15keV data")
    val readData = retryReading { read(PrdCommand.SED_15_KEV.id) }?.let { responseData ->
        extractSettingsReadResponseData(responseData, PrdCommand.SED_15_KEV.id)
    }
    if (isDebug()) log("Finished Sed15keV data")
    return readData
}

/**
 * Writes a request frame built by getBufferNeededForRequest to the UART characteristic and waits
 * for the write call in the current coroutine. It returns false when there is no connection or the
 * service or characteristic is missing. True only means the write was issued; the reply is
 * collected separately by retryReading.
 */
@ExperimentalUnsignedTypes
suspend fun read(commandId: Int, parameters: ByteArray? = null): Boolean {
    val gattConnection = preferredConnection() ?: return false
    val writeBuffer =
        getBufferNeededForRequest(commandId, 1, parameters)

    val charac = gattConnection
        .getService(uartServiceUuid())
        ?.get(uartCharacteristicUuid())
    charac ?: return false
    charac.value = writeBuffer
    gattConnection.writeCharacteristic(charac)
    return true
}

/**
 * Same write path as read, but the frame comes from getBufferForRequest, and the isCmdForParameter
 * flag is passed through to it.
 */
@ExperimentalUnsignedTypes
internal suspend fun read2(commandId: Int, parameters: ByteArray? = null, isCmdForParameter: Boolean = false): Boolean {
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

/**
 * The command comes from the ProtocolInfo annotation on the data's class, and false is returned
 * without one. Request parameters are serialised from data only when the command has
 * readWithParameter set.
 */
@ExperimentalUnsignedTypes
private suspend fun <T : Any> readData(data: T): Boolean {
    val info: ProtocolInfo? = data::class.annotations.find {
        it is ProtocolInfo
    } as? ProtocolInfo
    info?.let {
        val gattConnection = preferredConnection() ?: return false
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
        // The write is launched in bluetoothScope and tracked with addDispatcherJob, so true is
        // returned before the write has finished. The caller then waits for the reply on the
        // channel.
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

/**
 * The result comes from readData, then retryReading, then extractMeasurementReadResponseData
 * checked with isValid2, and the payload is copied into data. The result is null when data has no
 * ProtocolInfo, nothing arrives or the reply fails the check.
 */
@ExperimentalUnsignedTypes
@ObsoleteCoroutinesApi
suspend fun <T : Any> readMeasurement(data: T): T? {
    val info: ProtocolInfo? = data::class.annotations.find {
        it is ProtocolInfo
    } as? ProtocolInfo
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
    return responseData?.copyInto(data)
}

/**
 * Same pipeline as readMeasurement, except the reply is parsed and checked as a settings response
 * with isValid before being copied into data.
 */
suspend fun <T : Any> readSettings(data: T): T? {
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

/**
 * Decodes the reply and trims its frame with copyBuffer instead of validating it as a response.
 * The bytes are then parsed with parseInto, so HMI, about, thresholds and SED/PRD battery data use
 * their own parsers.
 */
suspend fun <T : Any> readParameter(data: T): T? {
    val protocolInfo = data::class.annotations.filterIsInstance<ProtocolInfo>().firstOrNull() ?: return null

    val resOutput = retryReading {
        readData(data)
    }?.let { copyBuffer(decode(it), protocolInfo.command) }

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

    return resOutput?.parseInto(data)
}

/**
 * DTOs with a hand-written parser are filled by it, the others through their DeserializeInfo fields.
 */
@Suppress("UNCHECKED_CAST")
private fun <T : Any> ByteArray.parseInto(data: T): T = when (data) {
    is HmiParams -> toHmiParams()
    is AboutData -> toAboutData()
    is OperatingThresholds -> toOperationThresholds()
    is SedPrd15KevMergedMeasurementBattery -> toSedPrd15KevMergedMeasurementBattery()
    else -> copyInto(data)
} as T

// Gathers chunks from the preferred channel until the size announced by the first chunk is reached
suspend fun retryReading(block: suspend () -> Boolean): ByteArray? {
    var result: ByteArray? = null
    // When the request could not be sent, nothing is received and null is returned.
    if (block()) {
        var expectedSize: Int? = null
        var isRetried = false

        while (true) {
            // receive suspends until a chunk arrives. Without any channel the loop stops with
            // whatever has been gathered so far, which may be null.
            val dataChunk: ByteArray = preferredChannel()?.receive() ?: break

            if (expectedSize == null) {
                // The length comes from bytes 1 and 2 of the first chunk, low byte first. For
                // example, bytes 44 and 1 give 44 + 256 = 300. A 3-byte chunk uses byte 1 alone,
                // and a shorter one gives 0, which makes that first chunk end the loop.
                expectedSize =
                    if (dataChunk.size > 3) dataChunk[1].toUByte().toInt() or (dataChunk[2].toUByte().toInt() shl 8)
                    else if (dataChunk.size > 2) dataChunk[1].toUByte().toInt() else 0
            }
            // The total grows with every chunk, header bytes included, and that total is what is
            // compared with the announced length.
            result = (result ?: ByteArray(0)) + dataChunk

            // Reading stops once the total reaches or passes the announced length. Extra bytes
            // from the last chunk are kept in the result.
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
                // Only decides whether the completion details are logged.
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

/**
 * Parses the buffer as a settings response and returns its payload only if isValid accepts it for
 * this command id.
 */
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

/**
 * Measurement counterpart of extractSettingsReadResponseData; the payload is kept only if isValid2
 * accepts it for this command id.
 */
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

/**
 * Returns the bytes from startIndex up to, but not including, frameStopIndex - 2, whichever start
 * applies. For example, with a 12-byte buffer whose last stop byte is at 11 and start 2, the copy
 * is indices 2 to 8, which is 7 bytes.
 */
fun copyBlock(buffer: ByteArray, commandId: Int): ByteArray {
    val isCmdParameter = isCommandForParameter(commandId)
    // The 4-byte header applies to the command ids listed in isCommandForParameter; every other id
    // uses a 2-byte header.
    val startIndex = if (isCmdParameter) 4 else 2
    // 0xE7 marks the end of the frame
    val frameStopIndex = buffer.lastIndexOf(0xE7u.toByte())
    val significantLastIndex = frameStopIndex - startIndex - 1
    val endIndex = startIndex + (significantLastIndex + 1 - 2 - 0)

    if (isDebug()) log(
        "Copying buffer startIndex=$startIndex, endIndex=$endIndex, frameStopIndex=${
            buffer.lastIndexOf(
                0xE7u.toByte()
            )
        }, significantLastIndex=$significantLastIndex, copyLength=${endIndex - startIndex}"
    )
    // Both bounds must be valid indices. When there is no stop byte, lastIndexOf gives -1 and
    // endIndex becomes -3, so the whole buffer is copied instead. If endIndex lies before
    // startIndex, min and max swap the bounds rather than rejecting them.
    return if (buffer.indices.contains(startIndex) && buffer.indices.contains(endIndex)) {
        buffer.copyOfRange(min(startIndex, endIndex), max(startIndex, endIndex)).also {
            if (isDebug()) log("Copy=[${it.joinToString(", ")}]")
        }
    } else {
        buffer.copyOf().also {
            if (isDebug()) log("Will return buffer copy=[${it.joinToString(", ")}]")
        }
    }
}

/**
 * Gives the same range as copyBlock, startIndex up to frameStopIndex - 2. Here the header length
 * comes from the command's own cmdForParameter flag rather than from a list of ids.
 */
fun copyBuffer(buffer: ByteArray, command: PrdCommand): ByteArray {
    val startIndex = if (command.cmdForParameter) 4 else 2
    // 0xE7 marks the end of the frame
    val frameStopIndex = buffer.lastIndexOf(0xE7u.toByte())
    val significantLastIndex = frameStopIndex - 1 - 2 - 0
    val endIndex = startIndex + (significantLastIndex - startIndex + 1)

    return if (buffer.indices.contains(startIndex) && buffer.indices.contains(endIndex)) {
        buffer.copyOfRange(min(startIndex, endIndex), max(startIndex, endIndex))
    } else {
        buffer.copyOf()
    }
}

/**
 * Selects the commands whose reply copyBlock trims from index 4 instead of 2.
 */
private fun isCommandForParameter(commandId: Int): Boolean {
    return commandId == PrdCommand.TIMEOUT_INFO.id || commandId == PrdCommand.DEVICE_INFO.id || commandId == PrdCommand.FACTORY.id ||
            commandId == PrdCommand.BEHAVIOR.id || commandId == PrdCommand.SED_PRD.id || commandId == PrdCommand.OPERATING_THRESHOLD.id
            || commandId == PrdCommand.HMI.id || commandId == PrdCommand.USER_AREA_DUMP.id
}

/**
 * The regular connection is preferred; the batch setup connection is used only when it is null.
 */
private fun preferredConnection(): GattConnection? {
    return connection() ?: batchSetupGattConnection()
}

/**
 * retryReading reads from this channel. The regular communication channel wins, and the batch
 * setup deployment channel is used only when it is null.
 */
private fun preferredChannel(): Channel<ByteArray>? {
    return communicationChannel() ?: batchSetupDeploymentChannel()
}
