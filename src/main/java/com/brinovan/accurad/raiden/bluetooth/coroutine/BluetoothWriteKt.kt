/*
 * Sends settings changes to a connected device over Bluetooth, each wrapped in a suspending
 * operation. updateDisplayDataTo and deployBatchSetupClonedData each wrap a suspend block in a
 * StreamingPrioritizedOperation with a random UUID as its id and pass it to
 * registerStreamingPrioritizedOperation, so the work runs later and its outcome reaches the caller
 * only through the completion callback. Each block first reads the current settings groups, then
 * builds the new values and writes a group only when isSameWith or == says it differs. When a
 * write fails, the block rewrites the values read at the start for the groups it already handled.
 * The suspending writers at the end send one payload through retryWriting and turn the response
 * bytes into an acknowledgement, and the callers here treat a null result as a failed write.
 */
package com.brinovan.accurad.raiden.bluetooth.coroutine

import com.brinovan.accurad.raiden.models.datatransferobject.CustomMessage
import com.brinovan.accurad.raiden.models.datatransferobject.DateTime
import com.brinovan.accurad.raiden.models.datatransferobject.DeviceBehavior
import com.brinovan.accurad.raiden.models.datatransferobject.DisplayData
import com.brinovan.accurad.raiden.models.datatransferobject.DoseMeasureUnit
import com.brinovan.accurad.raiden.models.datatransferobject.MiscellaneousInternalData
import com.brinovan.accurad.raiden.models.datatransferobject.OperatingThresholds
import com.brinovan.accurad.raiden.models.datatransferobject.PrdCommand
import com.brinovan.accurad.raiden.models.datatransferobject.Sed15keVData
import com.brinovan.accurad.raiden.models.datatransferobject.batchSetupClonedData
import com.brinovan.accurad.raiden.models.datatransferobject.existingHmiParamsDisplayFlags
import com.brinovan.accurad.raiden.models.datatransferobject.toByteArray
import com.brinovan.accurad.raiden.models.datatransferobject.toDeviceBehavior
import com.brinovan.accurad.raiden.models.datatransferobject.toHmiParams
import com.brinovan.accurad.raiden.models.datatransferobject.toInfo
import com.brinovan.accurad.raiden.models.datatransferobject.toMask
import com.brinovan.accurad.raiden.models.datatransferobject.toOperationThresholds
import com.brinovan.accurad.raiden.models.datatransferobject.toSedPrdAlgoParams
import com.brinovan.accurad.raiden.shared.PrdUtils
import com.brinovan.accurad.raiden.shared.isDebug
import com.brinovan.accurad.raiden.shared.log
import java.util.UUID

// Updates the display data: reads the current HMI parameters and device behavior, merges the new
// display settings into them, writes only what changed, and rolls back on failure.
fun updateDisplayDataTo(
    newValue: DisplayData,
    completion: (Boolean) -> Unit
) {
    // A fresh random UUID is the operation identifier, so each call registers its own operation
    // even when the arguments are identical.
    val timeStamp = UUID.randomUUID().toString()

    // The block is not run here but when the registered operation executes, and each of its return
    // paths calls completion exactly once.
    val operation = StreamingPrioritizedOperation(
        timeStamp
    ) {
        if (isDebug()) log("Updating the display data to newValue=$newValue")
        // Both reads must succeed before anything is written, and a null from the raw read or from
        // its conversion ends the operation with completion(false) and no change to the device.
        val rawHmiParams = readHmi()
        val hmiParams = rawHmiParams?.toHmiParams()
        if (hmiParams == null) {
            completion(false)
            return@StreamingPrioritizedOperation
        }
        // The cached info entry is looked up by the connected peripheral's address and receives
        // the HMI parameters just read from the device.
        val prdInfo = PrdUtils.getOrCreatePrdInfo(connectedPrdPeripheral()?.address ?: "")
        prdInfo.hmiParams = hmiParams

        val rawDeviceBehavior = readDeviceBehavior()
        val deviceBehavior = rawDeviceBehavior?.toDeviceBehavior()
        if (deviceBehavior == null) {
            completion(false)
            return@StreamingPrioritizedOperation
        }

        // This holds the device's current flags until it is reassigned from the rebuilt flag set
        // below.
        var updatedDisplayFlags = hmiParams.display.flags

        // Only the exact strings "Sievert" and "rem" pick a unit, and any other text keeps the
        // unit the device already reports.
        var updatedDoseMeasureUnit = when (newValue.measurementUnit) {
            "Sievert" -> DoseMeasureUnit.SIEVERT
            "rem" -> DoseMeasureUnit.ROENTGEN
            else -> hmiParams.display.unit
        }
        // The cached unit is set before any write, so it keeps the requested unit even when a
        // later write fails and completion reports false.
        prdInfo.unit = updatedDoseMeasureUnit

        // Update searchUnit
        val existingHmiParamsFlags = existingHmiParamsDisplayFlags(updatedDisplayFlags).toMutableSet()

        // Each toggle adds or removes one value in the set, 2 here, 4 for the zero-nine mode and 1
        // for the alarm option, so the three act as separate bits once they are OR-ed together.
        if (newValue.searchUnit == "CPS") {
            existingHmiParamsFlags.add(2)
        } else {
            existingHmiParamsFlags.remove(2)
        }

        // Update showTrendCurveWhen
        val showTrendCurveValue: Byte = when (newValue.showTrendCurveWhen) {
            "Both" -> 0b11
            "Search only" -> 0b10
            else -> hmiParams.display.showTrend
        }

        // Update isZeroNineModeEnabled
        if (newValue.isZeroNineModeEnabled) {
            // Removing 4 when the mode is off clears that bit even if the device had it set.
            existingHmiParamsFlags.add(4)
        } else {
            existingHmiParamsFlags.remove(4)
        }

        // Update shouldSearchAfterAcknowledgementOfAlarm
        if (newValue.shouldSearchAfterAcknowledgementOfAlarm) {
            existingHmiParamsFlags.add(1)
        } else {
            existingHmiParamsFlags.remove(1)
        }

        // The set's values are OR-ed into one byte, so {1, 2, 4} gives 0b0111 and {2} gives
        // 0b0010. An empty set must give 0 without calling reduce, because reduce throws on an
        // empty collection.
        updatedDisplayFlags = if (existingHmiParamsFlags.isNotEmpty()) {
            existingHmiParamsFlags.reduce { accumulator, element ->
                accumulator or element
            }
        } else 0b0000_0000

        // Update language
        val languageValue: Byte = when (newValue.language) {
            "English" -> 0b0000_0000
            "Français" -> 0b0000_0001
            "Español" -> 0b0000_0010
            "ニホンゴ" -> 0b0000_0011
            "한국어" -> 0b0000_0100
            "中文简体" -> 0b0000_0101
            "Polski" -> 0b0000_0110
            "عَرَبِيّ" -> 0b0000_0111
            "Deutsch" -> 0b0000_1000
            else -> hmiParams.display.language
        }

        // Create the new updated hmiParams
        val newHmiParams = hmiParams.copy(
            display = hmiParams.display.copy(
                unit = updatedDoseMeasureUnit,
                flags = updatedDisplayFlags,
                showTrend = showTrendCurveValue,
                language = languageValue
            )
        )

        // Device Behavior
        var updatedDeviceBehaviorInfo = deviceBehavior.toInfo()

        // Update shouldSleepDisplay
        updatedDeviceBehaviorInfo.enableTimeoutAutoDisplayOff = if (newValue.shouldSleepDisplay) {
            // Each behavior option is stored as 1 for on and 0 for off in the info object, and
            // toMask packs these into the mask field of the copy below.
            0b0000_0001
        } else 0b0000_0000

        // Update display back light
        updatedDeviceBehaviorInfo.autoDisplayBackLight = if (newValue.shouldDisplayBackLight) {
            0b0000_0001
        } else 0b0000_0000

        // Update dark mode
        updatedDeviceBehaviorInfo.reverseVideoFront = if (newValue.darkMode) {
            0b0000_0001
        } else 0b0000_0000

        // Dark mode sets both the front and the side reverse-video option, so the two always end
        // up equal after this update.
        updatedDeviceBehaviorInfo.reverseVideoSide = if (newValue.darkMode) {
            0b0000_0001
        } else 0b0000_0000

        // Update lock key
        updatedDeviceBehaviorInfo.lockKeyboard = if (newValue.lockKeys) {
            0b0000_0001
        } else 0b0000_0000

        // Update timeout
        val updatedDeviceBehavior = deviceBehavior.copy(
            mask = updatedDeviceBehaviorInfo.toMask(),
            display = deviceBehavior.display.copy(displayOffTimeout = newValue.timeOutToTurnOffDisplay.toUShort())
        )

        // Old and new values are logged side by side only when isDebug() is true, so a reader can
        // compare which fields changed.
        if (isDebug()) {
            log("Old Device Behavior: $deviceBehavior")
            log("New Device Behavior: $updatedDeviceBehavior")
        }

        if (isDebug()) {
            log("Old HMI Params: $hmiParams")
            log("New HMI Params: $newHmiParams")
        }

        // isSameWith decides whether a write is needed, and when it reports equal no Bluetooth
        // write happens and the step counts as a success.
        val isHmiParamsWritingOperationOkay = if (newHmiParams.isSameWith(hmiParams)) {
            // No need to perform the writing operation
            if (isDebug()) log("Old and new HMI Params is the same, no need to perform write operation")
            true
        } else {
            // Update has occurred, we need to perform the writing operation
            writeHmiParams(newHmiParams) != null
        }

        // HMI parameters are written before device behavior, so a failure here ends the operation
        // before the behavior is touched and nothing needs undoing.
        if (!isHmiParamsWritingOperationOkay) {
            if (isDebug()) log("Updating the hmi params is not okay")
            completion(false)
            return@StreamingPrioritizedOperation
        }

        // The same skip-if-unchanged rule applies here, and a null acknowledgement from
        // writeDeviceBehavior counts as a failed write.
        val isDeviceBehaviorWritingOperationOkay = if (updatedDeviceBehavior.isSameWith(deviceBehavior)) {
            // No need to perform the writing operation
            if (isDebug()) log("Old and new Device Behavior is the same, no need to perform write operation")
            true
        } else {
            writeDeviceBehavior(updatedDeviceBehavior) != null
        }

        if (isDeviceBehaviorWritingOperationOkay) {
            if (isDebug()) log("Display data are updated")
            if (isDebug()) log("New hmi params and device behavior are successfully updated")
            completion(true)
        } else {
            // If writing operation of device behavior is not okay, rollback the hmi params to the old value
            if (isDebug()) log("Updating the device behavior is not okay")
            if (isDebug()) log("HMI params will get rollback to old value")
            // This rewrites the HMI values read at the start to undo the earlier write, and
            // completion reports false whatever this rollback returns.
            writeHmiParams(hmiParams)
            completion(false)
        }
    }
    // Nothing in this function waits for the operation, so the caller learns the result only
    // through completion.
    registerStreamingPrioritizedOperation(operation)
}

// Deploys cloned batch setup data to the device, writing each settings group in turn and
// rolling back the groups already written when a step fails.
fun deployBatchSetupClonedData(completion: (Boolean) -> Unit) {
    // Register current operation
    val operationId = UUID.randomUUID().toString()
    // The operation label lets each early exit leave only this block with return@operation after
    // it has reported through completion.
    val operation = suspend operation@{

        // Retrieve cloned data
        val clonedData = batchSetupClonedData
        if (isDebug()) log("Deploying cloned data for batch setup, data=$clonedData")
        // A null here means no cloned setup is available, and deployment stops before any device
        // access.
        if (clonedData == null) {
            if (isDebug()) log("Could not proceed to deployment because clonedData is NULL")
            completion(false)
            return@operation
        }

        // Retrieve current device settings
        val oldBehavior = readDeviceBehavior()?.toDeviceBehavior()
        // All seven current settings are read and checked before the first write, so a failed read
        // ends with the device unchanged. A full set of old values is then ready for any rollback.
        if (oldBehavior == null) {
            if (isDebug()) log("Could not proceed to deployment because NULL is returned on reading the current device behavior")
            completion(false)
            return@operation
        }
        val oldSedPrdAlgo = readSedPrdAlgorithm()?.toSedPrdAlgoParams()
        if (oldSedPrdAlgo == null) {
            if (isDebug()) log("Could not proceed to deployment because NULL is returned on reading the current SedPrdAlgo")
            completion(false)
            return@operation
        }
        val oldOperatingThresholds = readOperatingThreshold()?.toOperationThresholds()
        if (oldOperatingThresholds == null) {
            if (isDebug()) log("Could not proceed to deployment because NULL is returned on reading the current operating thresholds")
            completion(false)
            return@operation
        }
        val oldHmi = readHmi()?.toHmiParams()
        if (oldHmi == null) {
            if (isDebug()) log("Could not proceed to deployment because NULL is returned on reading the current HMI")
            completion(false)
            return@operation
        }

        // Get current user settings partitions
        val oldUserInfoPartition = readUserSettingsPartition().first
        // Only the first element of each partition read result is used, and a null there stops
        // deployment in the same way as the other reads.
        if (oldUserInfoPartition == null) {
            if (isDebug()) log("Could not proceed to deployment because NULL is returned on reading the current user info partition")
            completion(false)
            return@operation
        }
        val oldSupervisionPartition = readUserSupervisionPartition().first
        if (oldSupervisionPartition == null) {
            if (isDebug()) log("Could not proceed to deployment because NULL is returned on reading the current user supervision partition")
            completion(false)
            return@operation
        }
        val oldReachbackPartition = readUserReachbackPartition().first
        if (oldReachbackPartition == null) {
            if (isDebug()) log("Could not proceed to deployment because NULL is returned on reading the current user reachback partition")
            completion(false)
            return@operation
        }

        if (isDebug()) {
            log("Old device behavior = $oldBehavior")
            log("Old SedPrdAlgo = $oldSedPrdAlgo")
            log("Old operating thresholds = $oldOperatingThresholds")
            log("Old HMI = $oldHmi")
            log("Old user info partition = $oldUserInfoPartition")
            log("Old supervision partition = $oldSupervisionPartition")
            log("Old reachback partition = $oldReachbackPartition")
        }

        // Perform write operation for each settings (if necessary)
        var result: Boolean

        // Write new device behavior
        result = if (clonedData!!.behavior.isSameWith(oldBehavior)) {
            if (isDebug()) log("Old and new Device Behavior is the same, no need to perform write operation")
            true
        } else {
            writeDeviceBehavior(clonedData!!.behavior) != null
        }
        // Device behavior is written first, so a failure here needs no rollback.
        if (!result) {
            if (isDebug()) {
                log("Unable to deploy because writing new device behavior is NOT okay")
            }
            completion(false)
            return@operation
        }

        // Write new SedPrdAlgo
        result = if (clonedData!!.sedPrdAlgo.isSameWith(oldSedPrdAlgo)) {
            if (isDebug()) log("Old and new SedPrdAlgo is the same, no need to perform write operation")
            true
        } else {
            writeSedPrdAlgoParams(clonedData!!.sedPrdAlgo) != null
        }
        // Rollback runs in the reverse order of writing, rewriting the old values of earlier
        // groups, latest first. Whether those rewrites succeed is not checked.
        if (!result) {
            if (isDebug()) {
                log("Unable to deploy because writing new SedPrdAlgo is NOT okay")
                log("Will rollback to old device behavior")
            }
            writeDeviceBehavior(oldBehavior)
            completion(false)
            return@operation
        }

        // Write new operating thresholds
        result = if (clonedData!!.operatingThresholds.isSameWith(oldOperatingThresholds)) {
            if (isDebug()) log("Old and new OperatingThresholds is the same, no need to perform write operation")
            true
        } else {
            writeOperatingThresholds(clonedData!!.operatingThresholds) != null
        }
        if (!result) {
            if (isDebug()) {
                log("Unable to deploy because writing new operating thresholds is NOT okay")
                log("Will rollback to old SedPrdAlgo")
                log("Will rollback to old device behavior")
            }
            writeSedPrdAlgoParams(oldSedPrdAlgo)
            writeDeviceBehavior(oldBehavior)
            completion(false)
            return@operation
        }

        // Write new HMI
        result = if (clonedData!!.hmi.isSameWith(oldHmi)) {
            if (isDebug()) log("Old and new HMI is the same, no need to perform write operation")
            true
        } else {
            writeHmiParams(clonedData!!.hmi) != null
        }
        if (!result) {
            if (isDebug()) {
                log("Unable to deploy because writing new HMI is NOT okay")
                log("Will rollback to old operating thresholds")
                log("Will rollback to old SedPrdAlgo")
                log("Will rollback to old device behavior")
            }
            // For example, an HMI failure restores the thresholds, then SedPrdAlgo, then device
            // behavior, undoing the three groups handled before it.
            writeOperatingThresholds(oldOperatingThresholds)
            writeSedPrdAlgoParams(oldSedPrdAlgo)
            writeDeviceBehavior(oldBehavior)
            completion(false)
            return@operation
        }

        // The user info partition is left as is during deployment
        if (!result) {
            if (isDebug()) {
                log("Unable to deploy because writing new user info partition is NOT okay")
                log("Will rollback to old HMI")
                log("Will rollback to old operating thresholds")
                log("Will rollback to old SedPrdAlgo")
                log("Will rollback to old device behavior")
            }
            writeHmiParams(oldHmi)
            writeOperatingThresholds(oldOperatingThresholds)
            writeSedPrdAlgoParams(oldSedPrdAlgo)
            writeDeviceBehavior(oldBehavior)
            completion(false)
            return@operation
        }

        // Write new supervision partition
        result = if (clonedData!!.supervision == oldSupervisionPartition) {
            if (isDebug()) log("Old and new Supervision Partition is the same, no need to perform write operation")
            true
        } else {
            writeSupervisionPartition(clonedData!!.supervision)
        }
        if (!result) {
            if (isDebug()) {
                log("Unable to deploy because writing new supervision partition is NOT okay")
                log("Will rollback to old user info partition")
                log("Will rollback to old HMI")
                log("Will rollback to old operating thresholds")
                log("Will rollback to old SedPrdAlgo")
                log("Will rollback to old device behavior")
            }
            writeUserInfoPartition(oldUserInfoPartition)
            writeHmiParams(oldHmi)
            writeOperatingThresholds(oldOperatingThresholds)
            writeSedPrdAlgoParams(oldSedPrdAlgo)
            writeDeviceBehavior(oldBehavior)
            completion(false)
            return@operation
        }

        // Write new reachback partition
        result = if (clonedData!!.reachback == oldReachbackPartition) {
            if (isDebug()) log("Old and new Reachback Partition is the same, no need to perform write operation")
            true
        } else {
            writeReachbackPartition(clonedData!!.reachback)
        }
        if (!result) {
            if (isDebug()) {
                log("Unable to deploy because writing new reachback partition is NOT okay")
                log("Will rollback to old supervision partition")
                log("Will rollback to old user info partition")
                log("Will rollback to old HMI")
                log("Will rollback to old operating thresholds")
                log("Will rollback to old SedPrdAlgo")
                log("Will rollback to old device behavior")
            }
            writeSupervisionPartition(oldSupervisionPartition)
            writeUserInfoPartition(oldUserInfoPartition)
            writeHmiParams(oldHmi)
            writeOperatingThresholds(oldOperatingThresholds)
            writeSedPrdAlgoParams(oldSedPrdAlgo)
            writeDeviceBehavior(oldBehavior)
            completion(false)
            return@operation
        }

        // Deployment of batch setup is successful!
        if (isDebug()) log("Successfully deployed the cloned data for batch setup")
        // Completion reports true only when every group was either unchanged or written
        // successfully.
        completion(true)
    }
    // The block is paired with its id. As in updateDisplayDataTo, nothing here waits for it to
    // run.
    val streamingPrioritizedOperation = StreamingPrioritizedOperation(operationId, operation)
    registerStreamingPrioritizedOperation(streamingPrioritizedOperation)
}

// This file is part of a larger top-level set of functions in the Bluetooth coroutine package.
// It holds the suspending writers that send one settings or data item to the device, retry the
// write, and return the device's acknowledgement bytes, logging each step when debugging.
// Members used here but declared in other parts:
//   fun extractSettingsWriteResponseAcknowledgement(buffer: ByteArray, commandId: Int): ByteArray?
//   fun write(commandId: Int, parameters: ByteArray): Boolean
//   private fun write2(commandId: Int, parameters: ByteArray): Boolean
//   private suspend fun retryWriting(function: () -> Boolean): ByteArray?
suspend fun writeDeviceBehavior(value: DeviceBehavior): ByteArray? {
    // The behavior payload is sent through write inside retryWriting, which returns the response
    // bytes or null. A null skips extraction, so the function returns null.
    if (isDebug) log("Writing Device Behavior")
    val bytes = retryWriting { write(PrdCommand.BEHAVIOR.id, value.toByteArray()) }
    // The acknowledgement is extracted using the same command id that was written.
    val output = bytes?.let { extractSettingsWriteResponseAcknowledgement(it, PrdCommand.BEHAVIOR.id) }
    if (isDebug) {
        // The log shows the raw response bytes, not the extracted acknowledgement.
        log("output=[${bytes?.joinToString(", ")}]")
        log("Finished writing Device Behavior")
    }
    return output
}

/**
 * This follows the same pattern as writeDeviceBehavior, using the operating-threshold command id
 * for both the write and the acknowledgement.
 */
suspend fun writeOperatingThresholds(value: OperatingThresholds): ByteArray? {
    if (isDebug) log("Writing Operating Thresholds")
    val bytes = retryWriting { write(PrdCommand.OPERATING_THRESHOLD.id, value.toByteArray()) }
    val output = bytes?.let { extractSettingsWriteResponseAcknowledgement(it, PrdCommand.OPERATING_THRESHOLD.id) }
    if (isDebug) {
        log("output=[${bytes?.joinToString(", ")}]")
        log("Finished writing Operating Thresholds")
    }
    return output
}

suspend fun writeDateTime(value: DateTime): ByteArray? {
    if (isDebug) log("Writing Date Time")
    // Unlike most writers here, this one sends through write2 and passes the response to copyBlock
    // instead of extractSettingsWriteResponseAcknowledgement.
    val bytes = retryWriting { write2(PrdCommand.DATE_TIME.id, value.toByteArray()) }
    val output = bytes?.let { copyBlock(it, PrdCommand.DATE_TIME.id) }
    if (isDebug) {
        log("output=[${bytes?.joinToString(", ")}]")
        log("Finished writing Date Time")
    }
    return output
}

suspend fun writeCustomMessage(value: CustomMessage): ByteArray? {
    if (isDebug) log("Writing Custom Message")
    // This also sends through write2, but extracts the acknowledgement the same way the settings
    // writers do.
    val bytes = retryWriting { write2(PrdCommand.CUSTOM_MESSAGE.id, value.toByteArray()) }
    val output = bytes?.let { extractSettingsWriteResponseAcknowledgement(it, PrdCommand.CUSTOM_MESSAGE.id) }
    if (isDebug) {
        log("output=[${bytes?.joinToString(", ")}]")
        log("Finished writing Custom Message")
    }
    return output
}

suspend fun writeSed15keVData(value: Sed15keVData): ByteArray? {
    if (isDebug) log("Writing Sed15keVData")
    // This sends through write and extracts the acknowledgement with the 15 keV command id, the
    // same steps as writeDeviceBehavior.
    val bytes = retryWriting { write(PrdCommand.SED_15_KEV.id, value.toByteArray()) }
    val output = bytes?.let { extractSettingsWriteResponseAcknowledgement(it, PrdCommand.SED_15_KEV.id) }
    if (isDebug) {
        log("output=[${bytes?.joinToString(", ")}]")
        log("Finished writing Sed15keVData")
    }
    return output
}

suspend fun writeMiscellaneousInternalData(value: MiscellaneousInternalData): ByteArray? {
    if (isDebug) log("Writing MiscellaneousInternalData")
    // This uses the miscellaneous-internal command id for both the write and the acknowledgement,
    // and a missing response gives null.
    val bytes = retryWriting { write(PrdCommand.MISCELLANEOUS_INTERNAL.id, value.toByteArray()) }
    val output = bytes?.let { extractSettingsWriteResponseAcknowledgement(it, PrdCommand.MISCELLANEOUS_INTERNAL.id) }
    if (isDebug) {
        log("output=[${bytes?.joinToString(", ")}]")
        log("Finished writing MiscellaneousInternalData")
    }
    return output
}
