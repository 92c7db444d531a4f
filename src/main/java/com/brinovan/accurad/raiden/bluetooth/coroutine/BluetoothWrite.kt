/*
 * Sends settings updates to the connected device over Bluetooth and reports each outcome as a
 * Boolean through a completion callback. Each public update function wraps its work in a suspend
 * lambda and registers it with registerStreamingPrioritizedOperation under a fresh random UUID.
 * Inside, the lambda reads the current settings, builds modified copies, and writes only what
 * changed. Each writer encodes a command, and write or write2 puts the request buffer on the UART
 * characteristic. retryWriting then waits up to 30 seconds for the next reply on the channel, and
 * extractSettingsWriteResponseAcknowledgement checks that reply against the command id. Updates
 * that touch several settings write them in a fixed order and write the old values back if a later
 * step fails.
 */
package com.brinovan.accurad.raiden.bluetooth.coroutine

import com.beepiz.bluetooth.gattcoroutines.extensions.get
import com.brinovan.accurad.raiden.bluetooth.batchsetup.batchSetupDeploymentChannel
import com.brinovan.accurad.raiden.bluetooth.batchsetup.batchSetupGattConnection
import com.brinovan.accurad.raiden.bluetooth.getBufferForRequest
import com.brinovan.accurad.raiden.bluetooth.getBufferNeededForRequest
import com.brinovan.accurad.raiden.bluetooth.uartCharacteristicUuid
import com.brinovan.accurad.raiden.bluetooth.uartServiceUuid
import com.brinovan.accurad.raiden.models.datatransferobject.AlarmsData
import com.brinovan.accurad.raiden.models.datatransferobject.BATTERY_TYPE_ALKALINE
import com.brinovan.accurad.raiden.models.datatransferobject.BATTERY_TYPE_LITHIUM
import com.brinovan.accurad.raiden.models.datatransferobject.BATTERY_TYPE_NIMH
import com.brinovan.accurad.raiden.models.datatransferobject.CustomMessage
import com.brinovan.accurad.raiden.models.datatransferobject.DateTimeData
import com.brinovan.accurad.raiden.models.datatransferobject.DoseMeasureUnit
import com.brinovan.accurad.raiden.models.datatransferobject.HmiParams
import com.brinovan.accurad.raiden.models.datatransferobject.IndicatorsData
import com.brinovan.accurad.raiden.models.datatransferobject.LogSettingsData
import com.brinovan.accurad.raiden.models.datatransferobject.PrdCommand
import com.brinovan.accurad.raiden.models.datatransferobject.RemoteControl
import com.brinovan.accurad.raiden.models.datatransferobject.SedPrdAlgoParams
import com.brinovan.accurad.raiden.models.datatransferobject.UserAreaPartition
import com.brinovan.accurad.raiden.models.datatransferobject.UserAreaReachbackInfo
import com.brinovan.accurad.raiden.models.datatransferobject.UserCommand
import com.brinovan.accurad.raiden.models.datatransferobject.UserStorageDump
import com.brinovan.accurad.raiden.models.datatransferobject.dateToUInt
import com.brinovan.accurad.raiden.models.datatransferobject.decompressGzipBytes
import com.brinovan.accurad.raiden.models.datatransferobject.disableDiscreetMode
import com.brinovan.accurad.raiden.models.datatransferobject.enableDiscreetMode
import com.brinovan.accurad.raiden.models.datatransferobject.existingHmiParamsFeedbackMasks
import com.brinovan.accurad.raiden.models.datatransferobject.existingOperatingThresholdsFlags
import com.brinovan.accurad.raiden.models.datatransferobject.existingSedPrdAlgoParamsFlags
import com.brinovan.accurad.raiden.models.datatransferobject.isValid
import com.brinovan.accurad.raiden.models.datatransferobject.printErrors
import com.brinovan.accurad.raiden.models.datatransferobject.roentgenMaxHighBkgAlarmDoseRateValueInMicroSv
import com.brinovan.accurad.raiden.models.datatransferobject.roentgenMinHighBkgAlarmDoseRateValueInMicroSv
import com.brinovan.accurad.raiden.models.datatransferobject.serializeUserAreaObject
import com.brinovan.accurad.raiden.models.datatransferobject.sievertMaxHighBkgAlarmDoseRateValueInMicroSv
import com.brinovan.accurad.raiden.models.datatransferobject.sievertMinHighBkgAlarmDoseRateValueInMicroSv
import com.brinovan.accurad.raiden.models.datatransferobject.timeToUInt
import com.brinovan.accurad.raiden.models.datatransferobject.toByteArray
import com.brinovan.accurad.raiden.models.datatransferobject.toDateTime
import com.brinovan.accurad.raiden.models.datatransferobject.toDeviceBehavior
import com.brinovan.accurad.raiden.models.datatransferobject.toHmiParams
import com.brinovan.accurad.raiden.models.datatransferobject.toInfo
import com.brinovan.accurad.raiden.models.datatransferobject.toJsonString
import com.brinovan.accurad.raiden.models.datatransferobject.toMask
import com.brinovan.accurad.raiden.models.datatransferobject.toOperationThresholds
import com.brinovan.accurad.raiden.models.datatransferobject.toSedPrdAlgoParams
import com.brinovan.accurad.raiden.models.datatransferobject.toSettingsWriteResponse
import com.brinovan.accurad.raiden.models.datatransferobject.toUserAreaReachbackInfo
import com.brinovan.accurad.raiden.models.datatransferobject.toUserCommand
import com.brinovan.accurad.raiden.models.datatransferobject.triggerBluetoothDisconnection
import com.brinovan.accurad.raiden.models.datatransferobject.userAreaObjectChecksum
import com.brinovan.accurad.raiden.shared.PrdUtils
import com.brinovan.accurad.raiden.shared.isDebug
import com.brinovan.accurad.raiden.shared.log
import java.util.UUID
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

private const val RETRY_LIMIT: Int = 3
private const val WRITE_TIMEOUT: Long = 30_000L

/**
 * This function updates indicator data (LED, sound, chirp vibration and headphone volume)
 * in DISCREET and SEARCH mode.
 * It fetches the existing HMI parameters, modifies only the indicator-related fields,
 * and writes the updated parameters back to the device when they differ from the current ones.
 *
 * @param newValue The new indicators data to apply
 * @param completion Called with true if the update was successful, false otherwise
 */
fun updateIndicatorsDataTo(
    newValue: IndicatorsData,
    completion: (Boolean) -> Unit,
) {
    // A fresh random id for every call, so repeated updates register as separate operations.
    val id = UUID.randomUUID().toString()
    // This lambda only defines the work; updateIndicatorsDataTo itself never calls completion, the
    // lambda does once the registered operation runs it.
    val operation: suspend () -> Unit = {
        if (isDebug()) {
            log("Updating indicators data to newValue=$newValue")
        }

        // Step 1: Fetch existing HMI parameters
        val existingParams = readHmi()?.toHmiParams()
        if (existingParams == null) {
            if (isDebug()) {
                log("Could not proceed to updating indicators data because HMI Params is null")
            }
            // No write is attempted when the HMI read or its conversion yields null; the caller
            // just gets false.
            completion(false)
        } else {
            // Step 2: Update only indicator-related feedback masks based on NEW settings
            val discreetFeedbackMask =
                existingHmiParamsFeedbackMasks(existingParams.discreetMask).toMutableSet()

            // The search mask is edited independently of the discreet mask, so a change in one
            // never alters bits of the other.
            val searchFeedbackMask =
                existingHmiParamsFeedbackMasks(existingParams.searchMask).toMutableSet()

            // Update discreet mode feedback
            if (newValue.isSoundEnabledInDiscreetMode) {
                // Set add/remove is idempotent: enabling an already-present value or disabling an
                // absent one leaves the set unchanged, so only the flags of newValue decide the
                // final state of values 2 and 4.
                discreetFeedbackMask.add(2)
            } else {
                discreetFeedbackMask.remove(2)
            }

            if (newValue.isLedEnabledInDiscreetMode) {
                discreetFeedbackMask.add(4)
            } else {
                discreetFeedbackMask.remove(4)
            }

            // Update search mode feedback
            if (newValue.isChirpVibrationEnabledInSearchMode) {
                // Search-mode feedback uses the values 8, 16 and 32; values in the set that are
                // not touched here are carried over from the existing mask.
                searchFeedbackMask.add(8)
            } else {
                searchFeedbackMask.remove(8)
            }

            if (newValue.isSoundEnabledInSearchMode) {
                searchFeedbackMask.add(16)
            } else {
                searchFeedbackMask.remove(16)
            }

            if (newValue.isLedEnabledInSearchMode) {
                searchFeedbackMask.add(32)
            } else {
                searchFeedbackMask.remove(32)
            }

            // OR-folding rebuilds the Int mask from the set, and an empty set folds to 0. Example:
            // a set {1, 2} with discreet sound off and LED on becomes {1, 4}, which folds to 5.
            val newDiscreetMask = discreetFeedbackMask.fold(0) { acc, value -> acc or value }
            val newSearchMask = searchFeedbackMask.fold(0) { acc, value -> acc or value }
            if (isDebug()) {
                log("Old discreetMask=${existingParams.discreetMask}")
                log("New discreetMask=${newDiscreetMask}")
                log("Old searchMask=${existingParams.searchMask}")
                log("New searchMask=${newSearchMask}")
                log("Old headphone volume=${existingParams.audio.volumeHeadphone}")
                // Int.toByte keeps only the low 8 bits, so a volume above 127 is logged, and
                // written, as a negative byte (e.g. 200 becomes -56).
                log("New headphone volume in Byte=${newValue.headphoneVolume.toByte()}")
                log("New headphone volume in Int=${newValue.headphoneVolume}")
            }

            // Step 3: Create modified HMI parameters
            // Update only indicator-related fields, preserve all other fields
            val modifiedParams = existingParams.copy(
                discreetMask = (discreetFeedbackMask.fold(0) { acc, value -> acc or value }),
                searchMask = (searchFeedbackMask.fold(0) { acc, value -> acc or value }),
                audio = existingParams.audio.copy(volumeHeadphone = newValue.headphoneVolume.toByte()),
            )
            // success is true either when nothing differs or when writeHmiParams returned a
            // validated acknowledgement.
            var success: Boolean
            if (modifiedParams.isSameWith(existingParams)) {
                // Unchanged parameters count as a success without writing.
                if (isDebug()) {
                    log("New and old HMI params is the same, no need to perform write operation.")
                }
                success = true
            } else {
                // Step 4: Write the updated parameters back to the device
                success = writeHmiParams(modifiedParams) != null
            }

            if (isDebug()) {
                log(if (success) "Successfully updated indicators data" else "Unable to update indicators data")
            }
            completion(success)
        }
    }
    // Only registration happens synchronously; the read, compare and write all occur when the
    // operation is executed.
    registerStreamingPrioritizedOperation(
        StreamingPrioritizedOperation(
            id,
            operation,
        ),
    )
}

// Reads the current HMI, SedPrdAlgo and operating threshold settings, applies the new
// alarm values and writes them back, rolling back earlier writes on failure.
fun updateAlarmsDataTo(newValue: AlarmsData, completion: (Boolean) -> Unit) {
    // Fresh id so each alarm update is registered as its own operation.
    val newUUID = UUID.randomUUID().toString()
    // The label lets early exits use return@lambda completion(false); since completion returns
    // Unit, that both reports the result and ends the lambda.
    val op: suspend () -> Unit = lambda@ {
        if (isDebug) log("Updating alarms data with newValue=$newValue")

        // All three settings blocks are read before anything is written, so any single failed read
        // aborts the update with no device changes.
        val oldHmi = readHmi()?.toHmiParams()
        val oldSedPrd = readSedPrdAlgorithm()?.toSedPrdAlgoParams()
        val oldOperatingThresholds = readOperatingThreshold()?.toOperationThresholds()

        if (oldHmi == null || oldSedPrd == null || oldOperatingThresholds == null) {
            if (isDebug) {
                log("Unable to update alarms data because:")
                if (oldHmi == null) log("HMI Params is null")
                if (oldSedPrd == null) log("SedPrdAlgo Params is null")
                if (oldOperatingThresholds == null) log("Operating Thresholds is null")
            }

            // Nothing has been written yet at this point, so no rollback is needed.
            return@lambda completion(false)
        }

        // Clamp the background dose rate threshold to the range allowed for the unit of measure
        val (minBkgSedPrdValue, maxBkgSedPrdValue) = when (newValue.unitOfMeasure) {
            // Each branch yields a pair of values; only the .first of each is used below as the
            // lower and upper limit.
            DoseMeasureUnit.SIEVERT -> {
                sievertMinHighBkgAlarmDoseRateValueInMicroSv() to sievertMaxHighBkgAlarmDoseRateValueInMicroSv()
            }

            DoseMeasureUnit.ROENTGEN -> {
                roentgenMinHighBkgAlarmDoseRateValueInMicroSv() to roentgenMaxHighBkgAlarmDoseRateValueInMicroSv()
            }
        }

        // Raises a too-low threshold to the minimum. Example: with a minimum of 5 and a stored
        // value of 2, the threshold becomes 5 and the max threshold is then set to 5 as well.
        if (oldSedPrd.backgroundDoseRateTooHighThreshold < minBkgSedPrdValue.first) {
            oldSedPrd.backgroundDoseRateTooHighThreshold = minBkgSedPrdValue.first
        }
        // Keeps backgroundDoseRateMaxThreshold equal to backgroundDoseRateTooHighThreshold after
        // each clamp, so both fields always leave this block with the same value.
        if (oldSedPrd.backgroundDoseRateMaxThreshold != oldSedPrd.backgroundDoseRateTooHighThreshold) {
            oldSedPrd.backgroundDoseRateMaxThreshold = oldSedPrd.backgroundDoseRateTooHighThreshold
        }
        if (oldSedPrd.backgroundDoseRateTooHighThreshold > maxBkgSedPrdValue.first) {
            oldSedPrd.backgroundDoseRateTooHighThreshold = maxBkgSedPrdValue.first
        }
        if (oldSedPrd.backgroundDoseRateMaxThreshold != oldSedPrd.backgroundDoseRateTooHighThreshold) {
            oldSedPrd.backgroundDoseRateMaxThreshold = oldSedPrd.backgroundDoseRateTooHighThreshold
        }

        // Flag values are handled as a set so that each alarm option can be added or removed
        // without affecting the others.
        val sedPrdFlags = existingSedPrdAlgoParamsFlags(oldSedPrd.flags).toMutableSet()

        // Sigma
        if (newValue.low.isSigmaEnabled) {
            // Value 2 follows isSigmaEnabled, 1 follows isVbsEnabled and 4 follows
            // isDoseRateEnabled; += and -= on a MutableSet add or remove a single element.
            sedPrdFlags += 2
        } else {
            sedPrdFlags -= 2
        }

        // VBS
        if (newValue.low.isVbsEnabled) {
            sedPrdFlags += 1
        } else {
            sedPrdFlags -= 1
        }

        // Dose Rate Enabled
        if (newValue.low.isDoseRateEnabled) {
            sedPrdFlags += 4
        } else {
            sedPrdFlags -= 4
        }

        // Both background thresholds are overwritten with
        // newValue.low.highBackgroundDoseRateValue. The flags are rebuilt by OR-reduce, guarded by
        // isEmpty because reduce throws on an empty collection; e.g. {1, 2, 4} gives 7.
        val newSedPrd = oldSedPrd.copy(
            lowAlarmThresholds = oldSedPrd.lowAlarmThresholds.copy(
                sigma = newValue.low.sigmaValue,
                doseRate = newValue.low.doseRateValue
            ),
            backgroundDoseRateMaxThreshold = newValue.low.highBackgroundDoseRateValue,
            backgroundDoseRateTooHighThreshold = newValue.low.highBackgroundDoseRateValue,
            flags = if (sedPrdFlags.isEmpty()) 0 else sedPrdFlags.reduce { acc, i -> i.or(acc) }
        )

        // Only the five unit multipliers in thresholds change; every other HMI field is copied
        // from the value read.
        val newHmi = oldHmi.copy(
            thresholds = oldHmi.thresholds.copy(
                doseRateUnitMultiplierLowAlarm = newValue.low.doseRateUnit,
                doseRateUnitMultiplierHighAlarm = newValue.highAndDanger.highUnit,
                doseRateUnitMultiplierDangerAlarm = newValue.highAndDanger.dangerUnit,
                doseUnitMultiplierAlarm = newValue.dose.highUnit,
                doseUnitMultiplierDanger = newValue.dose.dangerUnit
            ),
        )

        // Value 1 follows the high dose-rate alarm and value 2 follows the dose alarm; the same
        // empty-set guard is applied when these are folded back into flags.
        val operatingThresholdsFlags = existingOperatingThresholdsFlags(oldOperatingThresholds.flags).toMutableSet()

        // High Alarm for Operation Thresholds
        if (newValue.highAndDanger.isHighEnabled) {
            operatingThresholdsFlags += 1
        } else {
            operatingThresholdsFlags -= 1
        }

        // Dose Alarm for Operation Thresholds
        if (newValue.dose.isHighEnabled) {
            operatingThresholdsFlags += 2
        } else {
            operatingThresholdsFlags -= 2
        }

        if (isDebug) {
            log("operatingThresholdsFlagsSet = [${operatingThresholdsFlags.joinToString(", ")}]")
        }

        // The nested copy chain replaces only the standard high and danger dose rates, the
        // unit-less levels and indices, and the dose high and danger values. The indices go
        // through toByte, so values above 127 wrap to negative bytes.
        val newOperatingThresholds = oldOperatingThresholds.copy(
            nuclearThresholds = oldOperatingThresholds.nuclearThresholds.copy(
                doseRate = oldOperatingThresholds.nuclearThresholds.doseRate.copy(
                    standard = oldOperatingThresholds.nuclearThresholds.doseRate.standard.copy(
                        highAlarm = newValue.highAndDanger.highValue,
                        danger = newValue.highAndDanger.dangerValue
                    ),
                    unitLess = oldOperatingThresholds.nuclearThresholds.doseRate.unitLess.copy(
                        levels = newValue.zeroNineMode.doseRateLevels.toTypedArray(),
                        highAlarmIndex = newValue.zeroNineMode.indexOfHighDoseRateLevel.toByte(),
                        dangerIndex = newValue.zeroNineMode.indexOfDangerDoseRateLevel.toByte()
                    )
                ),
                dose = oldOperatingThresholds.nuclearThresholds.dose.copy(
                    highAlarm = newValue.dose.highValue,
                    danger = newValue.dose.dangerValue
                )
            ),
            flags = if (operatingThresholdsFlags.isEmpty()) 0 else operatingThresholdsFlags.reduce { acc, i -> i.or(acc) }
        )

        if (isDebug) {
            log("Old HMI Params=$oldHmi")
            log("New HMI Params=$newHmi")
            log("Old SedPrdAlgo Params=$oldSedPrd")
            log("New SedPrdAlgo Params=$newSedPrd")
            log("Old Operating Thresholds=$oldOperatingThresholds")
            log("New Operating Thresholds=$newOperatingThresholds")
        }

        // Writes go in the order HMI, SedPrdAlgo, operating thresholds, and each step runs only if
        // the previous one succeeded; this order is what lets the rollbacks below restore just the
        // blocks already written.
        val hmiSuccess = if (newHmi.isSameWith(oldHmi)) {
            if (isDebug) log("Old and new HMI Params is the same, no need to perform write operation")
            true
        } else {
            writeHmiParams(newHmi) != null
        }

        if (!hmiSuccess) {
            if (isDebug) log("Writing HMI Params is NOT okay")
            return@lambda completion(false)
        }

        val sedPrdSuccess = if (newSedPrd.isSameWith(oldSedPrd)) {
            if (isDebug) log("Old and new SedPrdAlgo Params is the same, no need to perform write operation")
            true
        } else {
            writeSedPrdAlgoParams(newSedPrd) != null
        }

        if (!sedPrdSuccess) {
            if (isDebug) {
                log("Writing SedPrdAlgo Params is NOT okay")
                log("Will rollback old value of HMI Params")
            }

            // Only HMI had been written, so only HMI is restored. The result of this restoring
            // write is not inspected, and completion is false either way.
            writeHmiParams(oldHmi)
            return@lambda completion(false)
        }

        val operatingThresholdsSuccess = if (newOperatingThresholds.isSameWith(oldOperatingThresholds)) {
            if (isDebug) log("Old and new Operating Thresholds is the same, no need to perform write operation")
            true
        } else {
            writeOperatingThresholds(newOperatingThresholds) != null
        }

        if (!operatingThresholdsSuccess) {
            if (isDebug) {
                log("Writing operating thresholds is NOT okay")
                log("Will rollback old value of SedPrdAlgo Params")
                log("Will rollback old value of HMI Params")
            }

            // Both earlier blocks are restored, in reverse order of writing. Their results are not
            // checked, and completion reports false.
            writeSedPrdAlgoParams(oldSedPrd)
            writeHmiParams(oldHmi)
            return@lambda completion(false)
        }

        if (isDebug) log("Successfully updated alarms data")
        // Reached only when all three blocks were either unchanged or acknowledged.
        completion(true)
    }

    // Registers the combined read-modify-write as one operation, so the three reads and up to five
    // writes run inside a single registered task.
    registerStreamingPrioritizedOperation(
        StreamingPrioritizedOperation(
            newUUID,
            op,
        )
    )
}

/**
 * Changes only the battery type encoded in the device behavior mask, leaving the rest of the mask
 * as derived by toInfo/toMask.
 */
fun updateBatteryType(newValue: Byte, completion: (Boolean) -> Unit) {
    val id = UUID.randomUUID().toString()
    val write: suspend () -> Unit = {
        if (isDebug()) {
            log("Updating battery type with newValue=$newValue")
        }

        val deviceBehavior = readDeviceBehavior()
            ?.toDeviceBehavior()

        val result = if (deviceBehavior != null) {
            // Any byte other than the three battery constants is rejected before any write, and
            // completion gets false.
            if (newValue in listOf(BATTERY_TYPE_ALKALINE, BATTERY_TYPE_NIMH, BATTERY_TYPE_LITHIUM)) {
                val oldMask = deviceBehavior.mask
                // The new mask is rebuilt from the decoded info with only batteryType replaced, so
                // the other settings packed in the mask round-trip through toInfo and toMask.
                val newMask = deviceBehavior.toInfo().copy(batteryType = newValue).toMask()
                val changed = oldMask != newMask
                if (isDebug()) {
                    log("Old Device Behavior mask=$oldMask")
                    log("New Device Behavior mask=$newMask")
                }
                // The mask is assigned on the read object even when it is unchanged; the write
                // below happens only if oldMask and newMask differ.
                deviceBehavior.mask = newMask
                val updated = if (changed) {
                    // The update counts as successful only when a validated acknowledgement comes
                    // back.
                    writeDeviceBehavior(deviceBehavior) != null
                } else {
                    if (isDebug()) {
                        log("Old and new device behavior mask is the same, no need to perform write operation")
                    }
                    true
                }
                if (isDebug()) {
                    if (updated) {
                        log("Successfully updated battery type")
                    } else {
                        log("Unable to update battery type")
                    }
                }
                updated
            } else {
                if (isDebug()) {
                    log("Could not proceed to updating the battery type because the newValue=$newValue is not valid")
                    log("Valid battery types are:")
                    log("BATTERY_TYPE_ALKALINE=$BATTERY_TYPE_ALKALINE")
                    log("BATTERY_TYPE_NIMH=$BATTERY_TYPE_NIMH")
                    log("BATTERY_TYPE_LITHIUM=$BATTERY_TYPE_LITHIUM")
                }
                false
            }
        } else {
            if (isDebug()) {
                log("Could not proceed to updating the battery type because Device Behavior is null")
            }
            false
        }
        completion(result)
    }

    registerStreamingPrioritizedOperation(StreamingPrioritizedOperation(id, write))
}

/**
 * Updates the display formats and timezone in HMI params together with the device clock value,
 * writing HMI first and the date-time second.
 */
fun updateDateTimeData(newValue: DateTimeData, completion: (Boolean) -> Unit) {
    val id = UUID.randomUUID().toString()
    val write: suspend () -> Unit = {
        if (isDebug()) {
            log("Updating date time data with newValue=$newValue")
        }

        val existingHmiParams = readHmi()
            ?.toHmiParams()

        val existingDateTime = readDateAndTime()
            ?.toDateTime()

        if (existingHmiParams != null && existingDateTime != null) {
            // The copy arguments here are positional, so they fill the first three properties of
            // the dateTime type in declaration order; reordering that type's properties would
            // change which field receives each value.
            val newHmiParams = existingHmiParams.copy(
                dateTime = existingHmiParams.dateTime.copy(
                    newValue.dateFormat,
                    newValue.timeFormat,
                    newValue.timezone.toInt()
                )
            )

            // The same positional rule applies: the date and time encoded by dateToUInt and
            // timeToUInt fill the first two properties of the date-time object.
            val newDateTime = existingDateTime.copy(
                newValue.dateToUInt(),
                newValue.timeToUInt()
            )

            if (isDebug()) {
                log("Old HMI Params=$existingHmiParams")
                log("New HMI Params=$newHmiParams")
                log("Old Date Time=$existingDateTime")
                log("New Date Time=$newDateTime")
            }

            val writeHmiResult: Boolean
            if (newHmiParams.isSameWith(existingHmiParams)) {
                if (isDebug()) {
                    log("Old and new HMI Params is the same, no need to perform write operation")
                }
                writeHmiResult = true
            } else {
                val writeHmiParams = writeHmiParams(newHmiParams)
                writeHmiResult = writeHmiParams != null
            }

            // If the HMI write fails, the date-time is never written, so no rollback is needed.
            if (!writeHmiResult) {
                if (isDebug()) {
                    log("Writing HMI Params is NOT okay")
                }
                completion(false)
            } else {
                val writeDateTimeResult: Boolean
                if (newDateTime.isSameWith(existingDateTime)) {
                    if (isDebug()) {
                        log("Old and new DateTime is the same, no need to perform write operation")
                    }
                    writeDateTimeResult = true
                } else {
                    val writeDateTime = writeDateTime(newDateTime)
                    writeDateTimeResult = writeDateTime != null
                }

                // Success requires both steps; after it, the cached PRD info for the connected
                // peripheral's address gets the new HMI params.
                if (writeDateTimeResult) {
                    if (isDebug()) {
                        log("Successfully updated the date time data")
                    }
                    // Keep the cached info of the connected device in sync with the written HMI params
                    PrdUtils.getOrCreatePrdInfo(connectedPrdPeripheral()?.address ?: "").hmiParams = newHmiParams
                    completion(true)
                } else {
                    if (isDebug()) {
                        log("Writing Date Time is NOT okay")
                        log("Will rollback old value of HMI Params")
                    }
                    // The date-time write failed after HMI was written, so the HMI values read at
                    // the start are written back. This write's result is not checked.
                    writeHmiParams(existingHmiParams)
                    completion(false)
                }
            }
        } else {
            // These failure logs are written whether or not isDebug() is true.
            log("Could not proceed to updating the date time data because:")
            if (existingHmiParams == null) {
                log("HMI Params is null")
            }
            if (existingDateTime == null) {
                log("Date Time is null")
            }
            completion(false)
        }
    }

    registerStreamingPrioritizedOperation(StreamingPrioritizedOperation(id, write))
}

/**
 * The list is passed as a whole; each message is handled by its option.
 */
fun updateCustomMessages(list: List<CustomMessage>, completion: (Boolean) -> Unit) {
    registerStreamingPrioritizedOperation(
        StreamingPrioritizedOperation(
            UUID.randomUUID().toString(),
            operation@ {

                if (isDebug()) {
                    log("Updating custom messages:")
                    list.forEach { log("To be updated: $it") }
                }
                // An empty list is reported as failure rather than as a no-op success.
                if (list.isEmpty()) {
                    log("Could not proceed to updating custom messages because the list to be updated is EMPTY")
                    return@operation completion(false)
                }

                // Each message is first paired with a read of the same option; the read result is
                // used only to decide whether that message is written.
                list.map { it to readCustomMessage(it.option) }
                    .mapNotNull {

                        // run returns a pair of option and write result when the read succeeded.
                        // When it did not, the ?: branch logs and returns null, and mapNotNull
                        // drops that message.
                        it.second?.run {
                            it.first.option to writeCustomMessage(it.first)
                        } ?: run {

                            if (isDebug())
                                log("Could not proceed to updating custom message with option=${it.first.option} because NULL byte array is returned after performing a read")
                            null
                        }
                    }
                    .run {

                        // Empty only when every read returned null, so no write was attempted at
                        // all.
                        if (this.isEmpty()) {

                            if (isDebug()) {
                                log("After performing initial read for all custom messages, NULL byte array is returned")
                                log("Could not proceed to writing all the custom messages")
                            }

                            return@operation completion(false)
                        }

                        if (isDebug())
                            this.forEach {

                                if (it.second == null)
                                    log("Writing custom message with option=${it.first} is NOT okay")
                            }

                        // The reduce is safe because the empty case returned above. Success means
                        // every message that passed its read got a non-null write result; messages
                        // dropped at the read step do not enter this check.
                        val isSuccess = this.map { it.second != null }
                            .reduce { a, b -> a && b }

                        if (isDebug())
                            log(if (isSuccess) "Successfully updated custom messages" else "Unable to update custom messages")

                        completion(isSuccess)
                    }
            }
        )
    )
}

/**
 * Shows the custom message for option by enabling remote control with that option's bit set.
 */
fun showCustomMessageWith(option: Int, completion: (Boolean) -> Unit) {
    showOrHideCustomMessageWith(option, true, completion)
}

/**
 * Hides by writing a remote-control mask of 0, which clears every bit regardless of option.
 */
fun hideCustomMessageWith(option: Int, completion: (Boolean) -> Unit) {
    showOrHideCustomMessageWith(option, false, completion)
}

/**
 * Reads the user command, flips its discreet-mode setting and writes the result back.
 */
fun updateDiscreetModeUsability(isEnabled: Boolean, completion: (Boolean) -> Unit) {
    registerStreamingPrioritizedOperation(
        StreamingPrioritizedOperation(
            UUID.randomUUID().toString(),
            operation@ {

                if (isDebug()) {
                    log("Updating discreet mode usability isEnabled=$isEnabled")
                }

                // A null from either the read or the conversion makes command null, which falls
                // through to the ?: branch below.
                val command = readUserCommand()?.toUserCommand()

                // The first run produces the updated command from the read one; its last
                // expression is what the following ?.run receives.
                command?.run {

                    val updated = if (isEnabled) this.enableDiscreetMode() else this.disableDiscreetMode()

                    if (isDebug()) {
                        log("Old User Command=$this")
                        log("New User Command=$updated")
                    }

                    updated
                }
                    ?.run {

                        // Success means writeUserCommand, which sends through write2, returned a
                        // validated acknowledgement.
                        val isSuccess = writeUserCommand(this) != null

                        if (isDebug()) {
                            log(if (isSuccess) "Successfully updated discreet mode usability" else "Unable to update discreet mode usability")
                        }

                        completion(isSuccess)
                    }
                    // User Command could not be read
                    ?: run {

                        if (isDebug())
                            log("Could not proceed to updating discreet mode usability because User Command is null")

                        // Reached only when the user command could not be read, because the ?.run
                        // chain above always produces a non-null value after completion runs.
                        completion(false)
                    }
            }
        )
    )
}

/**
 * Uses the same read-modify-write of the user command as discreet mode, but applies
 * triggerBluetoothDisconnection to it.
 */
fun triggerBluetoothDisconnection(completion: (Boolean) -> Unit) {
    registerStreamingPrioritizedOperation(
        StreamingPrioritizedOperation(
            UUID.randomUUID().toString(),
            operation@ {

                if (isDebug()) {
                    log("Triggering bluetooth disconnection")
                }

                val command = readUserCommand()?.toUserCommand()

                command?.run {

                    // This calls the UserCommand extension of the same name, not this top-level
                    // function, because it is invoked on this.
                    val updated = this.triggerBluetoothDisconnection()

                    if (isDebug()) {
                        log("Old User Command=$this")
                        log("New User Command=$updated")
                    }

                    updated
                }
                    ?.run {

                        // A write that drops the connection may get no reply within the timeout,
                        // and in that case this reports false.
                        val isSuccess = writeUserCommand(this) != null

                        if (isDebug()) {
                            log(if (isSuccess) "Successfully triggered bluetooth disconnection" else "Unable to trigger bluetooth disconnection")
                        }

                        completion(isSuccess)
                    }
                    // User Command could not be read
                    ?: run {

                        if (isDebug())
                            log("Could not proceed to triggering bluetooth disconnection because User Command is null")

                        completion(false)
                    }
            }
        )
    )
}

/**
 * Writes jsonString into the supervision partition; isEnabled goes both to the partition and to
 * serializeUserAreaObject.
 */
fun updateSupervisionData(isEnabled: Boolean, jsonString: String, completion: ((Boolean) -> Unit)) {
    val operation = StreamingPrioritizedOperation(
        UUID.randomUUID().toString(),
        {
            if (isDebug()) {
                log("Updating supervision data, jsonString=$jsonString")
            }
            // Only checks that the string is valid JSON before writing it
            val jsonObject = try { JSONObject(jsonString) } catch (throwable: Throwable) { null }
            // Invalid JSON stops the update before any write; the parsed object is used only for
            // this check, and the raw string is what gets serialized.
            if (jsonObject == null) {
                if (isDebug()) {
                    log("Could not proceed to updating supervision data because json object is NULL")
                }
                completion.invoke(false)
                // The label names the StreamingPrioritizedOperation call because this lambda is
                // passed straight to that constructor.
                return@StreamingPrioritizedOperation
            }
            // serializeUserAreaObject produces the data bytes that writeUserAreaPartition later
            // checks against partitionSize and the checksum.
            val partition = UserAreaPartition(isEnabled, serializeUserAreaObject(jsonString, isEnabled))
            if (isDebug()) {
                log("Supervision partition to be written=$partition")
            }

            // The Boolean comes from writeUserAreaPartition, which is true with no write for empty
            // data and false for oversized or checksum-mismatched data.
            val isUpdated = writeSupervisionPartition(value = partition)
            if (isDebug()) {
                log(if (isUpdated) "Successfully updated supervision partition" else "Unable to update supervision partition")
            }

            completion.invoke(isUpdated)
        })
    registerStreamingPrioritizedOperation(operation)
}

/**
 * Rewrites the reachback partition with the given contacts and RadResponder flag, keeping other
 * fields of a stored, enabled reachback object where one can be decoded.
 */
fun updateRadResponderUsability(isEnabled: Boolean, emails: List<String>, mobilePhoneNumbers: List<String>, completion: ((Boolean) -> Unit)) {
    val operation = StreamingPrioritizedOperation(
        UUID.randomUUID().toString(),
        {
            if (isDebug()) {
                log("Updating rad responder usability isEnabled=$isEnabled")
            }

            // Only the first element of the returned pair is used; it is the stored partition or
            // null.
            val current = readUserReachbackPartition().first
            // Stored fields are reused only when a partition exists and its isEnabled is true;
            // otherwise a fresh object is built from the arguments.
            val userAreaReachbackInfo = if (current != null && current.isEnabled) {
                val jsonObject = try {
                    JSONObject(decompressGzipBytes(current.gzipData))
                } catch (throwable: Throwable) {
                    // If the stored bytes cannot be decompressed or parsed, a JSON object built
                    // from the arguments stands in, so the copy below still has a source.
                    JSONObject(UserAreaReachbackInfo(
                        isEnabled = true,
                        phoneNumbers = mobilePhoneNumbers,
                        emailAddresses = emails,
                        isRadResponderEnabled = isEnabled,
                    ).toJsonString())
                }
                try {
                    // copy keeps any decoded fields other than these four; the four are always
                    // replaced by the arguments, and the partition is marked enabled.
                    jsonObject.toUserAreaReachbackInfo().copy(
                        isEnabled = true,
                        phoneNumbers = mobilePhoneNumbers,
                        emailAddresses = emails,
                        isRadResponderEnabled = isEnabled,
                    )
                } catch (throwable: Throwable) {
                    UserAreaReachbackInfo(
                        isEnabled = true,
                        phoneNumbers = mobilePhoneNumbers,
                        emailAddresses = emails,
                        isRadResponderEnabled = isEnabled,
                    )
                }

            } else {
                // With no enabled stored partition, only the four argument fields are set and
                // every other field keeps its default.
                UserAreaReachbackInfo(
                    isEnabled = true,
                    phoneNumbers = mobilePhoneNumbers,
                    emailAddresses = emails,
                    isRadResponderEnabled = isEnabled,
                )
            }

            // This JSON is what serializeUserAreaObject compresses for the write below.
            val jsonString = userAreaReachbackInfo.toJsonString()
            // This log is written even when isDebug() is false.
            log("write reachback partition ${jsonString}")

            // The partition's own flag is always true here, and the isEnabled argument only
            // affects RadResponder use. The serialized enabled flag is also true when any email or
            // phone number is given, so it can differ from RadResponderEnabled in the JSON.
            val isUpdated = writeReachbackPartition(value = UserAreaPartition(
                isEnabled = true,
                serializeUserAreaObject(
                    string = jsonString,
                    isEnabled = isEnabled || emails.isNotEmpty() || mobilePhoneNumbers.isNotEmpty()
                )
            ))
            if (isDebug()) {
                log(if (isUpdated) "Successfully updated reachback partition" else "Unable to update reachback partition")
            }

            completion.invoke(isUpdated)
        })
    registerStreamingPrioritizedOperation(operation)
}

/**
 * Writes the hmi params to the PRD.
 * @param value The [HmiParams] object containing the parameters to be written.
 * @return The [ByteArray] response from the PRD, or null if the write operation failed.
 */
suspend fun writeHmiParams(value: HmiParams): ByteArray? {
    if (isDebug()) {
        log("Writing HMI Params")
    }
    // The lambda is called once by retryWriting; a false return (no connection or no UART
    // characteristic) makes output null without waiting.
    val output = retryWriting(write = { write(commandId = PrdCommand.HMI.id, parameters = value.toByteArray()) })
    // output is the raw reply from the channel; only a reply that validates for PrdCommand.HMI.id
    // becomes a non-null one-byte acknowledgement.
    val acknowledgement = output?.let { extractSettingsWriteResponseAcknowledgement(buffer = it, commandId = PrdCommand.HMI.id) }
    if (isDebug()) {
        log("output=[${output?.joinToString(", ")}]")
        log("Finished writing HMI Params")
    }
    return acknowledgement
}

/**
 * Writes the sed prd algorithm params to the PRD.
 * @param value The [SedPrdAlgoParams] object containing the parameters to be written.
 * @return The [ByteArray] response from the PRD, or null if the write operation failed.
 */
suspend fun writeSedPrdAlgoParams(value: SedPrdAlgoParams): ByteArray? {
    if (isDebug()) {
        log("Writing SedPrdAlgo Params")
    }
    // Same send-wait-validate path as HMI, but with the SED_PRD command id for both encoding and
    // validation.
    val output = retryWriting(write = { write(commandId = PrdCommand.SED_PRD.id, parameters = value.toByteArray()) })
    val acknowledgement = output?.let { extractSettingsWriteResponseAcknowledgement(buffer = it, commandId = PrdCommand.SED_PRD.id) }
    if (isDebug()) {
        log("output=[${output?.joinToString(", ")}]")
        log("Finished writing SedPrdAlgo Params")
    }
    return acknowledgement
}

/**
 * Writes log settings and returns the validated acknowledgement byte, or null on no connection,
 * timeout or an invalid reply.
 */
suspend fun writeLogSettingsData(value: LogSettingsData): ByteArray? {
    if (isDebug()) {
        "Writing LogSettingsData".log()
    }
    // Sent through write, which uses getBufferNeededForRequest to build the request.
    val bytes = retryWriting { write(PrdCommand.LOGS.id, value.toByteArray()) }
    val output = bytes?.let { extractSettingsWriteResponseAcknowledgement(it, PrdCommand.LOGS.id) }
    if (isDebug()) {
        "output=[${bytes?.joinToString(", ")}]".log()
        "Finished writing LogSettingsData".log()
    }
    return output
}

suspend fun writeRemoteControl(value: RemoteControl): ByteArray? {
    if (isDebug()) {
        "Writing Remote Control".log()
    }
    // Remote control goes through write2, which builds the request with getBufferForRequest and
    // catches exceptions from the characteristic write.
    val bytes = retryWriting { write2(PrdCommand.REMOTE_CONTROL.id, value.toByteArray()) }
    val output = bytes?.let { extractSettingsWriteResponseAcknowledgement(it, PrdCommand.REMOTE_CONTROL.id) }
    if (isDebug()) {
        "output=[${bytes?.joinToString(", ")}]".log()
        "Finished writing Remote Control".log()
    }
    return output
}

suspend fun writeUserCommand(value: UserCommand): ByteArray? {
    if (isDebug()) {
        "Writing User Command".log()
    }
    // User commands also use write2; a caught write failure shows up only as a missing reply, so
    // retryWriting times out and returns null.
    val bytes = retryWriting { write2(PrdCommand.USER_COMMAND.id, value.toByteArray()) }
    val output = bytes?.let { extractSettingsWriteResponseAcknowledgement(it, PrdCommand.USER_COMMAND.id) }
    if (isDebug()) {
        "output=[${bytes?.joinToString(", ")}]".log()
        "Finished writing User Command".log()
    }
    return output
}

/**
 * User info uses sequence numbers starting at 1 for at most 199 bytes, so it covers 1 to 199.
 */
suspend fun writeUserInfoPartition(value: UserAreaPartition): Boolean {
    return writeUserAreaPartition(
            value = value,
            description = "user info partition",
            partitionIndex = 1,
            partitionSize = 199,
    )
}

/**
 * Reachback starts at sequence 1000 with at most 1000 bytes, covering 1000 to 1999.
 */
suspend fun writeReachbackPartition(value: UserAreaPartition): Boolean {
    return writeUserAreaPartition(
            value = value,
            description = "reachback partition",
            partitionIndex = 1000,
            partitionSize = 1000,
    )
}

/**
 * Supervision starts at 200 with at most 800 bytes, covering 200 to 999, between the user info and
 * reachback ranges.
 */
suspend fun writeSupervisionPartition(value: UserAreaPartition): Boolean {
    return writeUserAreaPartition(
            value = value,
            description = "supervision partition",
            partitionIndex = 200,
            partitionSize = 800,
    )
}

/**
 * Validates the partition data, writes a one-byte dump with count 1 and sequence 0, then sends the
 * data in chunks whose sequence numbers are offset by partitionIndex. The result is false as soon
 * as any step fails.
 */
suspend fun writeUserAreaPartition(
        value: UserAreaPartition,
        description: String,
        partitionIndex: Int,
        partitionSize: Int,
): Boolean {
    if (isDebug()) {
        "Writing $description, value = $value".log()
    }

    /*
    * If $data.size is 0 then SUCCESS is returned immediately
    * */
    if (value.data.size == 0) {
        if (isDebug()) {
            "No data to be written. Will return TRUE immediately.".log()
        }
        // Empty data counts as success and sends nothing, not even the one-byte dump.
        return true
    }

    /*
    * If $data.size is more than partitionSize then nothing is written and FALSE is returned
    * */
    if (value.data.size > partitionSize) {
        if (isDebug()) {
            "Could not proceed to writing into $description because data size (${value.data.size}) is greater than the partition size ($partitionSize)".log()
        }
        // The size check is inclusive: data of exactly partitionSize bytes is accepted.
        return false
    }

    /*
    * Get the expected checksum
    * */
    val expectedChecksum = userAreaObjectChecksum(value.gzipData())

    /*
    * Get the actual checksum
    * */
    val actualChecksum = value.data.lastOrNull()

    // The last byte of data must equal the checksum computed over value.gzipData(); empty data
    // never gets here, so lastOrNull is not null at this point.
    if (expectedChecksum != actualChecksum) {
        if (isDebug()) {
            "Could not proceed to writing into $description because expectedChecksum ($expectedChecksum) is NOT the same with actualChecksum ($actualChecksum)".log()
        }
        return false
    }

    if (isDebug()) {
        "Writing application version = ${17.toByte()}".log()
    }

    /*
    * Write Application Version
    * */
    val dump = UserStorageDump(1U, 0U, byteArrayOf(17))
    // This one-byte dump must be acknowledged before any chunk is sent; otherwise run returns
    // false from the whole function.
    retryWriting { write(PrdCommand.USER_AREA_DUMP.id, dump.toByteArray()) }
            ?.let { extractSettingsWriteResponseAcknowledgement(it, PrdCommand.USER_AREA_DUMP.id) }
            ?: run {
                if (isDebug()) {
                    "Could not proceed to writing into $description because writing the application version is NOT okay".log()
                }
                return false
            }

    // index is both the offset into data and, plus partitionIndex, the sequence number sent with
    // each chunk.
    var index = 0
    val increment = 64
    val dataSize = value.data.size

    // Write the data in chunks of at most 64 bytes
    while (index < dataSize) {
        val difference = dataSize - index
        // Chunks are 64 bytes except possibly the last. Example: 150 bytes give chunks of 64, 64
        // and 22 at offsets 0, 64 and 128; for the supervision partition these carry sequence
        // numbers 200, 264 and 328.
        val ableToProceed = if (difference > increment) increment else difference
        val upperBound = index + ableToProceed

        val output = value.data.copyOfRange(index, upperBound)
        // The sequence number is converted with toUShort, which wraps above 65535; the partition
        // ranges above stay well below that.
        val sequenceNumber = index.plus(partitionIndex).toUShort()
        val dumpCount = ableToProceed.toUShort()
        val anotherDump = UserStorageDump(dumpCount, sequenceNumber, output)

        // Each chunk must get a validated acknowledgement before the next is sent; a failure
        // part-way returns false and leaves the earlier chunks already written.
        if (retryWriting { write(PrdCommand.USER_AREA_DUMP.id, anotherDump.toByteArray()) }?.let {
                    extractSettingsWriteResponseAcknowledgement(it, PrdCommand.USER_AREA_DUMP.id)
                } == null) {
            return false
        }

        index += ableToProceed
    }

    if (isDebug()) {
        "Successfully written data into $description".log()
        "Finished writing $description".log()
    }

    // Reached only when every chunk was acknowledged.
    return true
}

/**
 * Extracts from a buffer containing a SETTINGS WRITE RESPONSE data, and return
 * the equivalent acknowledge [ByteArray] data.
 * @param buffer contains the raw SETTINGS WRITE RESPONSE.
 * @param commandId used to validate the response.
 * @return null if the response is not valid.
 */
internal fun extractSettingsWriteResponseAcknowledgement(buffer: ByteArray, commandId: Int) : ByteArray? {
    // The raw reply is decoded first; isValid then checks it against the command id that was sent.
    val settingsWriteResponse = buffer.toSettingsWriteResponse()
    if (isDebug())
        log("SettingsWriteResponse = $settingsWriteResponse")

    val isValid = settingsWriteResponse.isValid(commandId)
    if (isDebug()) {
        if (isValid)
            log("SettingsWriteResponse is valid, acknowledgement=[${settingsWriteResponse.acknowledge.toInt()}]")
        else {
            log("SettingsWriteResponse is NOT valid, data to return is NULL")
            settingsWriteResponse.printErrors()
        }
    }

    // Callers only test for non-null, so a valid reply always maps to a one-byte array holding the
    // acknowledge byte, whatever its value.
    return if (isValid) byteArrayOf(settingsWriteResponse.acknowledge)
    else null
}

/**
 * Returns true once the write job has been launched, not when the write completes; the reply is
 * collected separately by retryWriting.
 */
internal fun write(commandId: Int, parameters: ByteArray? = null) : Boolean {
    var canStartWrite = false
    preferredConnection()?.run {
        // The request uses a second argument of 0 and the optional parameters; null parameters are
        // passed through as they are.
        val buffer = getBufferNeededForRequest(commandId, 0, parameters)
        getService(uartServiceUuid())?.get(uartCharacteristicUuid())?.let { characteristic ->
            characteristic.value = buffer
            // The characteristic write runs in bluetoothScope, and the job is handed to
            // addDispatcherJob, so this function returns without suspending.
            addDispatcherJob(bluetoothScope.launch {
                writeCharacteristic(characteristic)
            })
            // Set only when both the UART service and characteristic were found; with no
            // connection or no characteristic the result stays false.
            canStartWrite = true
        }
    }
    return canStartWrite
}

/**
 * Same flow as write, but the request is built with getBufferForRequest instead of
 * getBufferNeededForRequest.
 */
internal fun write2(commandId: Int, parameters: ByteArray? = null) : Boolean {
    var canStartWrite = false
    preferredConnection()?.run {
        // The command id, the 0 and the parameters are passed in the same order as in write; only
        // the buffer builder differs.
        val buffer = getBufferForRequest(commandId, 0, parameters)
        getService(uartServiceUuid())?.get(uartCharacteristicUuid())?.let { characteristic ->
            characteristic.value = buffer
            addDispatcherJob(bluetoothScope.launch {
                // Write failures are ignored
                try {
                    writeCharacteristic(characteristic)
                } catch (e: Throwable) {
                }
            })
            canStartWrite = true
        }
    }
    return canStartWrite
}

/**
 * Calls write once; nothing here loops. A false return gives null at once, and a true return waits
 * for a reply.
 */
internal suspend fun retryWriting(write: () -> Boolean) : ByteArray? {
    return if (write()) {
        // withTimeoutOrNull returns null after 30000 ms, so a silent device yields null. A missing
        // channel also yields null, because receive is then never called.
        withTimeoutOrNull(30000L) {
            preferredChannel()?.receive()
        }
    } else null
}

/**
 * Builds a remote-control mask for one custom-message option and writes it; isRemoteControlEnabled
 * chooses between setting that option's bit with bit 0 and clearing everything.
 */
internal fun showOrHideCustomMessageWith(
        option: Int,
        isRemoteControlEnabled: Boolean,
        resultCallback: (Boolean) -> Unit
) {
    UUID.randomUUID().toString().let { taskId ->
        registerStreamingPrioritizedOperation(StreamingPrioritizedOperation(
                taskId,
                {
                    if (isDebug()) {
                        log("Updating whether to hide/show custom message on the PRD")
                        log("Custom message that is expected to get hidden/shown is option=$option")
                        log("Is Remote Control enabled ? $isRemoteControlEnabled")
                    }
                    // The value read is not used to build the new mask; a successful read only
                    // allows the write to go ahead, and a null read reports false.
                    readRemoteControl()?.let { remoteControl ->
                        // One bit per custom message option; bit 0 is set only when remote control is enabled,
                        // otherwise the whole mask is cleared
                        val mask = when (option) {
                            // Example: option 2 gives 0b1000_0000_0000 (2048); when enabled,
                            // OR-ing bit 0 makes 2049, and when disabled the result is 0.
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
                        // mask is null only for an option outside 0 to 4, because the enabled and
                        // disabled branches both give a non-null Int.
                        if (mask != null) {
                            if (isDebug())
                                log("Remote Control mask=$mask")
                            // The written RemoteControl holds only this mask, so bits for other
                            // options are not carried over from the device.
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
 * Uses the regular GATT connection when one exists and falls back to the batch-setup connection
 * otherwise.
 */
private fun preferredConnection() = connection() ?: batchSetupGattConnection()

/**
 * The reply channel is chosen the same way, so a write sent over one path waits for its reply on
 * the matching path, as long as both exist or both are missing.
 */
private fun preferredChannel() = communicationChannel() ?: batchSetupDeploymentChannel()
