/*
 * Pushes a cloned batch-setup configuration onto the connected PRD over Bluetooth. startDeployment
 * launches a coroutine in bluetoothScope that opens the shared deployment channel, reads the
 * device's parameter blocks, then runs deploy. For each block, deploy reads the device's current
 * value, passes it with the cloned value to a configure*Update helper, and writes the merged
 * result only when it differs. The helpers copy a fixed set of fields and flag bits from the clone
 * and keep everything else from the device. The module-level deploymentChannel and overwriteInfo
 * are shared state: the channel exists only between openDeploymentChannel and
 * closeBatchSetupDeploymentChannel, and a successful deployment drops the overwriteInfo entry for
 * its address.
 */
package com.brinovan.accurad.raiden.bluetooth.batchsetup

import android.content.Context
import com.brinovan.accurad.raiden.bluetooth.coroutine.addDispatcherJob
import com.brinovan.accurad.raiden.bluetooth.coroutine.bluetoothScope
import com.brinovan.accurad.raiden.bluetooth.coroutine.readCustomMessage
import com.brinovan.accurad.raiden.bluetooth.coroutine.readDeviceBehavior
import com.brinovan.accurad.raiden.bluetooth.coroutine.readHmi
import com.brinovan.accurad.raiden.bluetooth.coroutine.readLogSettingsData
import com.brinovan.accurad.raiden.bluetooth.coroutine.readMiscellaneousInternalData
import com.brinovan.accurad.raiden.bluetooth.coroutine.readOperatingThreshold
import com.brinovan.accurad.raiden.bluetooth.coroutine.readParameter
import com.brinovan.accurad.raiden.bluetooth.coroutine.readSed15keVData
import com.brinovan.accurad.raiden.bluetooth.coroutine.readSedPrdAlgorithm
import com.brinovan.accurad.raiden.bluetooth.coroutine.readUserReachbackPartition
import com.brinovan.accurad.raiden.bluetooth.coroutine.readUserSupervisionPartition
import com.brinovan.accurad.raiden.bluetooth.coroutine.writeCustomMessage
import com.brinovan.accurad.raiden.bluetooth.coroutine.writeDeviceBehavior
import com.brinovan.accurad.raiden.bluetooth.coroutine.writeHmiParams
import com.brinovan.accurad.raiden.bluetooth.coroutine.writeLogSettingsData
import com.brinovan.accurad.raiden.bluetooth.coroutine.writeMiscellaneousInternalData
import com.brinovan.accurad.raiden.bluetooth.coroutine.writeOperatingThresholds
import com.brinovan.accurad.raiden.bluetooth.coroutine.writeReachbackPartition
import com.brinovan.accurad.raiden.bluetooth.coroutine.writeSed15keVData
import com.brinovan.accurad.raiden.bluetooth.coroutine.writeSedPrdAlgoParams
import com.brinovan.accurad.raiden.bluetooth.coroutine.writeSupervisionPartition
import com.brinovan.accurad.raiden.models.PrdPeripheral
import com.brinovan.accurad.raiden.models.datatransferobject.CustomMessage
import com.brinovan.accurad.raiden.models.datatransferobject.DeviceBehavior
import com.brinovan.accurad.raiden.models.datatransferobject.Factory
import com.brinovan.accurad.raiden.models.datatransferobject.HmiParams
import com.brinovan.accurad.raiden.models.datatransferobject.LogSettingsData
import com.brinovan.accurad.raiden.models.datatransferobject.MiscellaneousInternalData
import com.brinovan.accurad.raiden.models.datatransferobject.OperatingThresholds
import com.brinovan.accurad.raiden.models.datatransferobject.Sed15keVData
import com.brinovan.accurad.raiden.models.datatransferobject.SedPrdAlgoParams
import com.brinovan.accurad.raiden.models.datatransferobject.UserAreaPartition
import com.brinovan.accurad.raiden.models.datatransferobject.batchSetupClonedData
import com.brinovan.accurad.raiden.models.datatransferobject.containsKatagana
import com.brinovan.accurad.raiden.models.datatransferobject.decompressGzipBytes
import com.brinovan.accurad.raiden.models.datatransferobject.existingHmiParamsDisplayFlags
import com.brinovan.accurad.raiden.models.datatransferobject.existingHmiParamsFeedbackMasks
import com.brinovan.accurad.raiden.models.datatransferobject.existingOperatingThresholdsFlags
import com.brinovan.accurad.raiden.models.datatransferobject.existingSedPrdAlgoParamsFlags
import com.brinovan.accurad.raiden.models.datatransferobject.isSameWith
import com.brinovan.accurad.raiden.models.datatransferobject.serializeUserAreaObject
import com.brinovan.accurad.raiden.models.datatransferobject.toByteArray
import com.brinovan.accurad.raiden.models.datatransferobject.toCustomMessage
import com.brinovan.accurad.raiden.models.datatransferobject.toDeviceBehavior
import com.brinovan.accurad.raiden.models.datatransferobject.toFlags
import com.brinovan.accurad.raiden.models.datatransferobject.toHmiParams
import com.brinovan.accurad.raiden.models.datatransferobject.toInfo
import com.brinovan.accurad.raiden.models.datatransferobject.toLogSettingsData
import com.brinovan.accurad.raiden.models.datatransferobject.toMask
import com.brinovan.accurad.raiden.models.datatransferobject.toMiscellaneousInternalData
import com.brinovan.accurad.raiden.models.datatransferobject.toOperationThresholds
import com.brinovan.accurad.raiden.models.datatransferobject.toSed15keVData
import com.brinovan.accurad.raiden.models.datatransferobject.toSedPrdAlgoParams
import com.brinovan.accurad.raiden.models.datatransferobject.updateCustomMessageFlagsForKatagana
import com.brinovan.accurad.raiden.shared.batchSetupLog
import com.brinovan.accurad.raiden.shared.isDebug
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

// A channel that will handle the deployment process
private var deploymentChannel: Channel<ByteArray>? = null

// Information about each of the data that can be overwritten by user (user input)
private val overwriteInfo = mutableMapOf<String, Set<AllowedDataOverwrite>?>()

/**
 * True means only that the job was queued, not that deployment succeeded. Without a connected
 * peripheral, the failure is reported with an empty address and name.
 */
fun startDeployment(context: Context): Boolean =
    batchSetupConnectedPeripheral()?.run {
        if (isDebug()) {
            batchSetupLog("Start reading")
        }

        // The work is launched in bluetoothScope and registered through addDispatcherJob, so the
        // function returns before any Bluetooth traffic for this peripheral takes place.
        addDispatcherJob(
            bluetoothScope.launch {
                // The channel is opened before the first read; an already open channel is left in
                // place, because openDeploymentChannel only creates one when the field is null.
                openDeploymentChannel()
                val success = try {
                    // The reading notification comes before the reads and the deploying
                    // notification after them, so listeners see the two stages in that order for
                    // this address and name.
                    notifyOnBatchSetupReading(context, address, name)
                    // Their return values are not used here; deploy reads the same blocks again
                    // and works only from its own reads.
                    readParameter(Factory())
                    readDeviceBehavior()
                    readSedPrdAlgorithm()
                    readOperatingThreshold()
                    readHmi()
                    notifyOnBatchSetupDeploying(context, address, name)

                    // The Boolean from deploy is the value of the try expression and becomes
                    // success.
                    deploy(address)
                } finally {
                    // Runs after the reads and deploy on success, failure or cancellation, so no
                    // path leaves the channel open.
                    closeBatchSetupDeploymentChannel()
                }

                if (success) {
                    // The overwrite entry for this address is discarded only on success; after a
                    // failure it remains in overwriteInfo.
                    overwriteInfo.remove(address)
                    notifyOnBatchSetupSuccessfullyDeployed(context, address, name)
                } else {
                    // The failure reason is passed as the enum constant's toString text.
                    notifyOnBatchSetupFailedToDeploy(
                        context,
                        address,
                        name,
                        BatchSetupFailure.SOMETHING_WENT_WRONG_WHILE_DEPLOYING.toString(),
                    )
                }
            },
        )

        true
    } ?: run {
        if (isDebug()) {
            batchSetupLog("No connected peripheral")
        }

        // Without a peripheral nothing is launched and the deployment channel is not touched.
        notifyOnBatchSetupFailedToDeploy(
            context,
            "",
            "",
            BatchSetupFailure.NO_CONNECTED_PERIPHERAL.toString(),
        )

        false
    }

/**
 * Returns the same field as batchSetupDeploymentChannel; it is null whenever no deployment has the
 * channel open.
 */
fun deploymentChannel() = deploymentChannel

/**
 * Writes the cloned settings onto the connected PRD: each block is read from the device, merged
 * with the clone by its configure*Update helper and written when it differs. Stops at the first
 * read or write that fails.
 */
private suspend fun deploy(address: String): Boolean {
    // With no cloned data there is nothing to deploy, so the deployment counts as failed before
    // any device access.
    val cloned = batchSetupClonedData ?: return false
    if (isDebug()) batchSetupLog("Deploying cloned data to $address")

    // Every block follows one pattern: a null read aborts, the merged value is compared with what
    // was read, and the write happens only when they differ; a null write result is treated as
    // failure.
    val behavior = readDeviceBehavior()?.toDeviceBehavior() ?: return false
    val newBehavior = configureDeviceBehaviorUpdate(behavior, cloned.behavior)
    if (!newBehavior.isSameWith(behavior) && writeDeviceBehavior(newBehavior) == null) return false

    val sedPrdAlgo = readSedPrdAlgorithm()?.toSedPrdAlgoParams() ?: return false
    val newSedPrdAlgo = configureSedPrdAlgoUpdate(sedPrdAlgo, cloned.sedPrdAlgo)
    if (!newSedPrdAlgo.isSameWith(sedPrdAlgo) && writeSedPrdAlgoParams(newSedPrdAlgo) == null) return false

    val thresholds = readOperatingThreshold()?.toOperationThresholds() ?: return false
    val newThresholds = configureOperatingThresholdsUpdate(thresholds, cloned.operatingThresholds)
    if (!newThresholds.isSameWith(thresholds) && writeOperatingThresholds(newThresholds) == null) return false

    val hmi = readHmi()?.toHmiParams() ?: return false
    val newHmi = configureHmiUpdate(hmi, cloned.hmi)
    if (!newHmi.isSameWith(hmi) && writeHmiParams(newHmi) == null) return false

    // The partition reads return a pair whose first element is the partition, and the partition
    // writes report success as a Boolean rather than a nullable result, hence the different
    // failure tests.
    val supervision = readUserSupervisionPartition().first ?: return false
    val newSupervision = configureSupervisionPartitionUpdate(supervision, cloned.supervision)
    // Partitions are compared with != (equals) rather than isSameWith.
    if (newSupervision != supervision && !writeSupervisionPartition(newSupervision)) return false

    val reachback = readUserReachbackPartition().first ?: return false
    val newReachback = configureReachbackPartitionUpdate(reachback, cloned.reachback)
    if (newReachback != reachback && !writeReachbackPartition(newReachback)) return false

    // This block and the next two are compared by their serialized bytes instead of with
    // isSameWith.
    val sed15keV = readSed15keVData()?.toSed15keVData() ?: return false
    val newSed15keV = configureSed15keVUpdate(sed15keV, cloned.sed15keV)
    if (!newSed15keV.toByteArray().contentEquals(sed15keV.toByteArray()) && writeSed15keVData(newSed15keV) == null) return false

    val miscellaneous = readMiscellaneousInternalData()?.toMiscellaneousInternalData() ?: return false
    val newMiscellaneous = configureMiscellaneousInternalUpdate(miscellaneous, cloned.miscellaneousInternal)
    if (!newMiscellaneous.toByteArray().contentEquals(miscellaneous.toByteArray()) &&
        writeMiscellaneousInternalData(newMiscellaneous) == null) return false

    val logSettings = readLogSettingsData()?.toLogSettingsData() ?: return false
    val newLogSettings = configureLogSettingsUpdate(logSettings, cloned.logSettings)
    if (!newLogSettings.toByteArray().contentEquals(logSettings.toByteArray()) && writeLogSettingsData(newLogSettings) == null) return false

    // List order fixes the option index: 0 low, 1 high, 2 danger, 3 dose high, 4 dose danger, and
    // each is read and written with that index.
    val customMessages = listOf(cloned.lowCustomMessage, cloned.highCustomMessage, cloned.dangerCustomMessage,
        cloned.doseHighCustomMessage, cloned.doseDangerCustomMessage)
    customMessages.forEachIndexed { option, message ->
        val current = readCustomMessage(option)?.toCustomMessage()?.takeIf { it.option == option } ?: return false
        val newMessage = configureCustomMessagesUpdate(current, message)
        if (!newMessage.isSameWith(current) && writeCustomMessage(newMessage) == null) return false
    }
    // Reaching here means every block either matched or was written; after an early false, blocks
    // written before it stay on the device, as nothing is rolled back.
    return true
}

/**
 * Channel() with no arguments creates a rendezvous channel. The result is false when a channel
 * already exists, which then stays in place.
 */
private fun openDeploymentChannel(): Boolean =
    if (deploymentChannel == null) {
        deploymentChannel = Channel()

        if (isDebug()) {
            batchSetupLog("Deployment channel OPENED")
        }

        true
    } else {
        false
    }

// Helpers that merge incoming batch setup settings into the device's current settings,
// and the access to the batch setup deployment channel.

/**
 * Update the Device Behavior setting
 *
 * @param current The current Device Behavior setting
 * @param newSettings The new Device Behavior setting to overwrite with
 *
 * @return The overwritten Device Behavior
 */
private fun configureDeviceBehaviorUpdate(current: DeviceBehavior, newSettings: DeviceBehavior): DeviceBehavior {
    // Works on an object decoded from current's bytes rather than on current, because deploy
    // compares the returned value with current to decide whether to write.
    val updatedDeviceBehavior = current.toByteArray().toDeviceBehavior()

    // Both masks are expanded to info objects so that single settings can be assigned. The eight
    // fields below come from the new settings, any others keep the device's values, and toMask
    // packs them back.
    val newSettingInfo = newSettings.toInfo()
    val updatedDeviceBehaviorInfo = current.toInfo()

    updatedDeviceBehaviorInfo.enableTimeoutAutoDisplayOff = newSettingInfo.enableTimeoutAutoDisplayOff
    updatedDeviceBehaviorInfo.autoDisplayBackLight = newSettingInfo.autoDisplayBackLight
    updatedDeviceBehaviorInfo.lockKeyboard = newSettingInfo.lockKeyboard
    updatedDeviceBehaviorInfo.reverseVideoSide = newSettingInfo.reverseVideoSide
    updatedDeviceBehaviorInfo.reverseVideoFront = newSettingInfo.reverseVideoFront
    updatedDeviceBehaviorInfo.saturationType = newSettingInfo.saturationType
    updatedDeviceBehaviorInfo.bluetoothAlwaysCanBeConnected = newSettingInfo.bluetoothAlwaysCanBeConnected
    updatedDeviceBehaviorInfo.batteryType = newSettingInfo.batteryType

    updatedDeviceBehavior.mask = updatedDeviceBehaviorInfo.toMask()
    // The display-off timeout lives outside the mask, so it is copied directly on the display
    // part.
    updatedDeviceBehavior.display.displayOffTimeout = newSettings.display.displayOffTimeout

    return updatedDeviceBehavior
}

/**
 * Update the Sed PRD Algo setting
 *
 * @param current The current Sed PRD Algo setting
 * @param newSettings The new Sed PRD Algo setting to overwrite with
 *
 * @return The overwritten Sed PRD Algo setting
 */
private fun configureSedPrdAlgoUpdate(current: SedPrdAlgoParams, newSettings: SedPrdAlgoParams): SedPrdAlgoParams {
    // Decoded from current's bytes for the same reason as in configureDeviceBehaviorUpdate.
    val updatedSedPrdAlgoParams = current.toByteArray().toSedPrdAlgoParams()

    // Flags are handled as sets of values, and any flag other than 2, 4 and 1 keeps its device
    // state.
    val newSedPrdAlgoParamsFlags = existingSedPrdAlgoParamsFlags(newSettings.flags).toMutableSet()
    val oldSedPrdAlgoParamsFlags = existingSedPrdAlgoParamsFlags(current.flags).toMutableSet()

    // Take the flags 2, 4 and 1 over from the new settings
    if (newSedPrdAlgoParamsFlags.contains(2)) {
        oldSedPrdAlgoParamsFlags.add(2)
    }
    else {
        oldSedPrdAlgoParamsFlags.remove(2)
    }

    if (newSedPrdAlgoParamsFlags.contains(4)) {
        oldSedPrdAlgoParamsFlags.add(4)
    }
    else {
        oldSedPrdAlgoParamsFlags.remove(4)
    }

    if (newSedPrdAlgoParamsFlags.contains(1)) {
        oldSedPrdAlgoParamsFlags.add(1)
    }
    else {
        oldSedPrdAlgoParamsFlags.remove(1)
    }

    // reduce throws on an empty collection, so an empty set maps to 0. Example: a device set {1,
    // 8} with a new set {2} becomes {2, 8} and is stored as 2 or 8 = 10.
    val updatedFlagsValue = if (oldSedPrdAlgoParamsFlags.isNotEmpty()) oldSedPrdAlgoParamsFlags.reduce {accumulator, elem -> (accumulator or elem)} else 0
    updatedSedPrdAlgoParams.flags = updatedFlagsValue

    // Only these four values are copied; the rest of the block stays as read from the device.
    updatedSedPrdAlgoParams.lowAlarmThresholds.doseRate = newSettings.lowAlarmThresholds.doseRate
    updatedSedPrdAlgoParams.lowAlarmThresholds.sigma = newSettings.lowAlarmThresholds.sigma
    updatedSedPrdAlgoParams.backgroundDoseRateMaxThreshold = newSettings.backgroundDoseRateMaxThreshold
    updatedSedPrdAlgoParams.backgroundDoseRateTooHighThreshold = newSettings.backgroundDoseRateTooHighThreshold

    return updatedSedPrdAlgoParams
}

/**
 * Update the Operating Thresholds setting
 *
 * @param current The current Operating Thresholds setting
 * @param newSettings The new Operating Thresholds setting to overwrite with
 *
 * @return The overwritten Operating Thresholds setting
 */
private fun configureOperatingThresholdsUpdate(current: OperatingThresholds, newSettings: OperatingThresholds): OperatingThresholds {
    val updatedOperatingThresholds = current.toByteArray().toOperationThresholds()

    val newOperatingThresholdsFlags = existingOperatingThresholdsFlags(newSettings.flags).toMutableSet()
    val oldOperatingThresholdsFlags = existingOperatingThresholdsFlags(current.flags).toMutableSet()

    // Take the flags 1 and 2 over from the new settings
    if (newOperatingThresholdsFlags.contains(1)) {
        oldOperatingThresholdsFlags.add(1)
    }
    else {
        oldOperatingThresholdsFlags.remove(1)
    }

    if (newOperatingThresholdsFlags.contains(2)) {
        oldOperatingThresholdsFlags.add(2)
    }
    else {
        oldOperatingThresholdsFlags.remove(2)
    }

    // Flags other than 1 and 2 are kept from the device; the OR fold and the empty-to-0 rule work
    // as in configureSedPrdAlgoUpdate.
    val updatedFlagsValue = if (oldOperatingThresholdsFlags.isNotEmpty()) oldOperatingThresholdsFlags.reduce {accumulator, elem -> (accumulator or elem)} else 0
    updatedOperatingThresholds.flags = updatedFlagsValue

    // The unit-less level table is copied together with its high alarm and danger indexes, along
    // with the standard dose rate and dose alarms; other threshold fields stay as read.
    updatedOperatingThresholds.nuclearThresholds.doseRate.unitLess.levels = newSettings.nuclearThresholds.doseRate.unitLess.levels
    updatedOperatingThresholds.nuclearThresholds.doseRate.standard.highAlarm = newSettings.nuclearThresholds.doseRate.standard.highAlarm
    updatedOperatingThresholds.nuclearThresholds.doseRate.standard.danger = newSettings.nuclearThresholds.doseRate.standard.danger
    updatedOperatingThresholds.nuclearThresholds.doseRate.unitLess.highAlarmIndex = newSettings.nuclearThresholds.doseRate.unitLess.highAlarmIndex
    updatedOperatingThresholds.nuclearThresholds.doseRate.unitLess.dangerIndex = newSettings.nuclearThresholds.doseRate.unitLess.dangerIndex
    updatedOperatingThresholds.nuclearThresholds.dose.highAlarm = newSettings.nuclearThresholds.dose.highAlarm
    updatedOperatingThresholds.nuclearThresholds.dose.danger = newSettings.nuclearThresholds.dose.danger

    return updatedOperatingThresholds
}

/**
 * Update the Hmi Params setting
 *
 * @param current The current Hmi Params setting
 * @param newSettings The new Hmi Params setting to overwrite with
 *
 * @return The overwritten Hmi Params setting
 */
private fun configureHmiUpdate(current: HmiParams, newSettings: HmiParams): HmiParams {
    val updatedHmi = current.toByteArray().toHmiParams()

    // Three bit sets are merged independently: display flags, discreet mask and search mask. In
    // each, bits not listed in its comment keep the device's values.
    val newDisplayFlags = existingHmiParamsDisplayFlags(newSettings.display.flags).toMutableSet()
    val oldDisplayFlags = existingHmiParamsDisplayFlags(current.display.flags).toMutableSet()

    // Take the display flags 2, 4 and 1 over from the new settings
    if (newDisplayFlags.contains(2)) {
        oldDisplayFlags.add(2)
    }
    else {
        oldDisplayFlags.remove(2)
    }

    if (newDisplayFlags.contains(4)) {
        oldDisplayFlags.add(4)
    }
    else {
        oldDisplayFlags.remove(4)
    }

    if (newDisplayFlags.contains(1)) {
        oldDisplayFlags.add(1)
    }
    else {
        oldDisplayFlags.remove(1)
    }

    val newDiscreetMask = existingHmiParamsFeedbackMasks(newSettings.discreetMask).toMutableSet()
    val oldDiscreetMask = existingHmiParamsFeedbackMasks(current.discreetMask).toMutableSet()

    // Take the discreet mask bits 2 and 4 over from the new settings
    if (newDiscreetMask.contains(2)) {
        oldDiscreetMask.add(2)
    }
    else {
        oldDiscreetMask.remove(2)
    }

    if (newDiscreetMask.contains(4)) {
        oldDiscreetMask.add(4)
    }
    else {
        oldDiscreetMask.remove(4)
    }

    val newSearchMask = existingHmiParamsFeedbackMasks(newSettings.searchMask).toMutableSet()
    val oldSearchMask = existingHmiParamsFeedbackMasks(current.searchMask).toMutableSet()

    // Take the search mask bits 8, 16 and 32 over from the new settings
    if (newSearchMask.contains(8)) {
        oldSearchMask.add(8)
    }
    else {
        oldSearchMask.remove(8)
    }

    if (newSearchMask.contains(16)) {
        oldSearchMask.add(16)
    }
    else {
        oldSearchMask.remove(16)
    }

    if (newSearchMask.contains(32)) {
        oldSearchMask.add(32)
    }
    else {
        oldSearchMask.remove(32)
    }

    // Each set is folded back with OR, and an empty set gives 0 because reduce cannot run on it.
    // Example: a device search set {8, 64} with a new set {16, 32} gives {16, 32, 64}, stored as
    // 112.
    updatedHmi.discreetMask = if (oldDiscreetMask.isNotEmpty()) oldDiscreetMask.reduce {accumulator, elem -> (accumulator or elem)} else 0
    updatedHmi.searchMask = if (oldSearchMask.isNotEmpty()) oldSearchMask.reduce {accumulator, elem -> (accumulator or elem)} else 0
    updatedHmi.display.flags = if (oldDisplayFlags.isNotEmpty()) oldDisplayFlags.reduce {accumulator, elem -> (accumulator or elem)} else 0
    // The display unit, trend, language, headphone volume, date and time formats, timezone and PIN
    // code come from the clone; other HMI fields stay as read.
    updatedHmi.display.unit = newSettings.display.unit
    updatedHmi.display.showTrend = newSettings.display.showTrend
    updatedHmi.display.language = newSettings.display.language
    updatedHmi.audio.volumeHeadphone = newSettings.audio.volumeHeadphone
    updatedHmi.dateTime.dateFormat = newSettings.dateTime.dateFormat
    updatedHmi.dateTime.timeFormat = newSettings.dateTime.timeFormat
    updatedHmi.dateTime.timezone = newSettings.dateTime.timezone
    updatedHmi.security.pinCode = newSettings.security.pinCode

    return updatedHmi
}

/**
 * Update the Supervision Partition setting
 *
 * @param current The current Supervision Partition setting
 * @param newSettings The new Supervision Partition setting to overwrite with
 *
 * @return The overwritten Supervision Partition setting
 */
private fun configureSupervisionPartitionUpdate(
    current: UserAreaPartition,
    newSettings: UserAreaPartition
): UserAreaPartition {
    // The result starts as a copy of the device partition with its own data array, so the later
    // assignments never touch current.
    val updatedPartition = UserAreaPartition(current.isEnabled, current.data.copyOf())

    // A disabled clone disables the device partition and replaces its data with three zero bytes,
    // whatever the device held.
    if (!newSettings.isEnabled) {
        updatedPartition.isEnabled = false
        updatedPartition.data = byteArrayOf(0x00, 0x00, 0x00)
        return updatedPartition
    }

    // Both sides are decompressed and parsed as JSON. If either decompression returns null or
    // either parse throws, control falls through to the end, and the clone's raw data replaces the
    // device's.
    val newPartitionData = newSettings.gzipData().decompressGzipBytes()
    val updatedPartitionData = current.gzipData().decompressGzipBytes()

    if (newPartitionData != null && updatedPartitionData != null) {
        val newPartitionJsonData = kotlin.runCatching { JSONObject(newPartitionData) }.getOrNull()
        val updatedPartitionJsonData =
            kotlin.runCatching { JSONObject(updatedPartitionData) }.getOrNull()

        if (newPartitionJsonData != null && updatedPartitionJsonData != null) {

            // Only these five keys are taken from the clone, and only when present; every other
            // key in the device JSON is kept.
            if (newPartitionJsonData.has(SUPERVISION_TYPE)) {
                updatedPartitionJsonData.put(SUPERVISION_TYPE, newPartitionJsonData.get(SUPERVISION_TYPE))
            }

            if (newPartitionJsonData.has(SUPERVISION_IP_SERVER)) {
                updatedPartitionJsonData.put(SUPERVISION_IP_SERVER, newPartitionJsonData.get(SUPERVISION_IP_SERVER))
            }

            if (newPartitionJsonData.has(SUPERVISION_IP_PORT)) {
                updatedPartitionJsonData.put(SUPERVISION_IP_PORT, newPartitionJsonData.get(SUPERVISION_IP_PORT))
            }

            if (newPartitionJsonData.has(SUPERVISION_USER_LOGIN)) {
                updatedPartitionJsonData.put(SUPERVISION_USER_LOGIN, newPartitionJsonData.get(SUPERVISION_USER_LOGIN))
            }

            if (newPartitionJsonData.has(SUPERVISION_USER_PASSWORD)) {
                updatedPartitionJsonData.put(SUPERVISION_USER_PASSWORD, newPartitionJsonData.get(SUPERVISION_USER_PASSWORD))
            }

            updatedPartition.isEnabled = true
            // The merged JSON text is serialized back with serializeUserAreaObject, passing true,
            // and the partition is marked enabled.
            updatedPartition.data = serializeUserAreaObject(updatedPartitionJsonData.toString(), true)
            return updatedPartition
        }
    }

    // Fallback when merging was not possible: the clone's whole partition data is used.
    updatedPartition.isEnabled = true
    updatedPartition.data = newSettings.data.copyOf()
    return updatedPartition
}

/**
 * Update the Reachback Partition setting
 *
 * @param current The current Reachback Partition setting
 * @param newSettings The new Reachback Partition setting to overwrite with
 *
 * @return The overwritten Reachback Partition setting
 */
private fun configureReachbackPartitionUpdate(
    current: UserAreaPartition,
    newSettings: UserAreaPartition
): UserAreaPartition {
    // Same structure as configureSupervisionPartitionUpdate, with the responder flag and two
    // contact arrays as the merged keys.
    val updatedPartition = UserAreaPartition(current.isEnabled, current.data.copyOf())

    if (!newSettings.isEnabled) {
        updatedPartition.isEnabled = false
        updatedPartition.data = byteArrayOf(0x00, 0x00, 0x00)
        return updatedPartition
    }

    val newPartitionData = newSettings.gzipData().decompressGzipBytes()
    val updatedPartitionData = current.gzipData().decompressGzipBytes()

    if (newPartitionData != null && updatedPartitionData != null) {
        val newPartitionJsonData = kotlin.runCatching { JSONObject(newPartitionData) }.getOrNull()
        val updatedPartitionJsonData =
            kotlin.runCatching { JSONObject(updatedPartitionData) }.getOrNull()

        if (newPartitionJsonData != null && updatedPartitionJsonData != null) {

            if (newPartitionJsonData.has(REACHBACK_RESPONDER_ENABLED)) {
                updatedPartitionJsonData.put(REACHBACK_RESPONDER_ENABLED, newPartitionJsonData.get(REACHBACK_RESPONDER_ENABLED))
            }

            // Copies the array of the new settings padded (or cut) to 5 entries
            fun configureContactDetails(fieldName: String) {
                if (newPartitionJsonData.has(fieldName)) {
                    // A value that getJSONArray cannot return as an array becomes an empty array,
                    // which the loop below turns into five empty strings.
                    val newContactDetails = try {
                        newPartitionJsonData.getJSONArray(fieldName)
                    } catch (exception: Throwable) {
                        JSONArray()
                    }
                    val newContactDetailJsonArrayLength = newContactDetails.length()

                    var configuredContactDetails = JSONArray()
                    // Example: ["a", "b"] becomes ["a", "b", "", "", ""], and a seven-entry array
                    // keeps only its first five entries.
                    for (index in 0 until 5) {
                        val contactDetail = if (index < newContactDetailJsonArrayLength) newContactDetails.get(index) else ""
                        configuredContactDetails.put(contactDetail)
                    }

                    // The padded array replaces the device's array entirely; a key absent from the
                    // clone leaves the device's array unchanged.
                    updatedPartitionJsonData.put(fieldName, configuredContactDetails)
                }
            }

            configureContactDetails(EMAIL_ADDRESSES)
            configureContactDetails(PHONE_NUMBERS)

            updatedPartition.isEnabled = true
            updatedPartition.data = serializeUserAreaObject(updatedPartitionJsonData.toString(), true)
            return updatedPartition
        }
    }

    updatedPartition.isEnabled = true
    updatedPartition.data = newSettings.data.copyOf()
    return updatedPartition
}

/**
 * Update the Sed 15keV setting
 *
 * @param current The current Sed 15keV setting
 * @param newSettings The new Sed 15keV setting to overwrite with
 *
 * @return The overwritten Sed 15keV setting
 */
private fun configureSed15keVUpdate(current: Sed15keVData, newSettings: Sed15keVData): Sed15keVData {
    // Only the two dose rate saturation thresholds come from the clone; all other fields stay as
    // decoded from the device bytes.
    val updatedAs501Calibration = current.toByteArray().toSed15keVData()

    updatedAs501Calibration.doseRateSaturationThreshold =
        newSettings.doseRateSaturationThreshold
    updatedAs501Calibration.doseRateSaturationThresholdForANSI =
        newSettings.doseRateSaturationThresholdForANSI

    return updatedAs501Calibration
}

/**
 * Update the Miscellaneous Internal setting
 *
 * @param current The current Miscellaneous Internal setting
 * @param newSettings The new Miscellaneous Internal setting to overwrite with
 *
 * @return The overwritten Miscellaneous Internal setting
 */
private fun configureMiscellaneousInternalUpdate(
    current: MiscellaneousInternalData,
    newSettings: MiscellaneousInternalData
): MiscellaneousInternalData {
    val updatedMiscellaneousInternal =
        current.toByteArray().toMiscellaneousInternalData()

    // The flags are expanded to info objects and only bluetoothActivated is taken from the clone.
    // toFlags then packs the result, so every other flag keeps its device value.
    val newInfo = newSettings.toInfo()
    val updatedInfo = current.toInfo()

    updatedInfo.bluetoothActivated = newInfo.bluetoothActivated

    updatedMiscellaneousInternal.flags = updatedInfo.toFlags()

    return updatedMiscellaneousInternal
}

/**
 * Update the Log Settings setting
 *
 * @param current The current Log Settings setting
 * @param newSettings The new Log Settings setting to overwrite with
 *
 * @return The overwritten Log Settings setting
 */
private fun configureLogSettingsUpdate(
    current: LogSettingsData,
    newSettings: LogSettingsData
): LogSettingsData {
    // Decoded from the device's bytes so that deploy can compare the result byte for byte with
    // what was read; only the switch threshold and the two saving periods change.
    val updatedLogSettings = current.toByteArray().toLogSettingsData()

    updatedLogSettings.switchThreshold = newSettings.switchThreshold
    updatedLogSettings.slowSavingPeriod = newSettings.slowSavingPeriod
    updatedLogSettings.fastSavingPeriod = newSettings.fastSavingPeriod

    return updatedLogSettings
}

/**
 * Update the custom message setting
 *
 * @param current The current custom message setting
 * @param newSettings The new custom message setting to overwrite with
 *
 * @return The overwritten custom message setting
 */
private fun configureCustomMessagesUpdate(current: CustomMessage, newSettings: CustomMessage): CustomMessage {
    val updatedCustomMessage = current.toByteArray().toCustomMessage()

    // The flags are recomputed from the device's current flags and whether the new text contains
    // katakana, while the message data itself is replaced by the clone's.
    val newDataContainsKatakana = newSettings.containsKatagana()

    updatedCustomMessage.flags = updateCustomMessageFlagsForKatagana(current.flags, newDataContainsKatakana)
    updatedCustomMessage.data = newSettings.data

    return updatedCustomMessage
}

/**
 * Get of the batch setup deployment channel.
 */
fun batchSetupDeploymentChannel(): Channel<ByteArray>? {
    // Same field as deploymentChannel(); it is null when no deployment is running.
    return deploymentChannel
}

/**
 * Close the batch setup deployment channel
 *
 * @return false if there was no channel to close, true otherwise
 */
fun closeBatchSetupDeploymentChannel(): Boolean {
    // Called from the finally block of every launched deployment; when the field is already null,
    // a call only logs and returns false.
    if (deploymentChannel == null) {
        if (isDebug()) {
            batchSetupLog("No need to close the batch setup deployment channel because deploymentChannel is NULL")
        }
        return false
    }

    if (isDebug()) {
        batchSetupLog("Will close the batch setup deployment channel")
    }
    // The channel is closed with a CancellationException as its cause. The field is then cleared
    // so that the next openDeploymentChannel creates a new channel.
    deploymentChannel?.close(CancellationException("[BatchSetup] Closing communication channel"))
    deploymentChannel = null
    return true
}

/**
 * Clear the [overwriteInfo] object
 */
fun clearOverwriteInfo() {
    // Drops the entries for every address, whereas a successful deployment removes only its own
    // address.
    overwriteInfo.clear()
}

/**
 * Keys looked up in the clone's decompressed supervision JSON and written into the device's; has
 * and put use these exact strings.
 */
private const val SUPERVISION_TYPE = "Type"
private const val SUPERVISION_IP_SERVER = "IPServer"
private const val SUPERVISION_IP_PORT = "IPPort"
private const val SUPERVISION_USER_LOGIN = "UserLogin"
private const val SUPERVISION_USER_PASSWORD = "UserPassword"

/**
 * Keys for the reachback JSON, used as they stand for both has and put, so changing the text
 * changes which key is read and written.
 */
private const val REACHBACK_RESPONDER_ENABLED = "RadResponderEnabled"
private const val EMAIL_ADDRESSES = "EmailAdresses"
private const val PHONE_NUMBERS = "PhoneNumbers"
