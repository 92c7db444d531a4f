package com.brinovan.accurad.raiden.bluetooth.coroutine

import com.brinovan.accurad.raiden.models.datatransferobject.BatchSetupClonedData
import com.brinovan.accurad.raiden.models.datatransferobject.CustomMessage
import com.brinovan.accurad.raiden.models.datatransferobject.DeviceBehavior
import com.brinovan.accurad.raiden.models.datatransferobject.HmiParams
import com.brinovan.accurad.raiden.models.datatransferobject.LogSettingsData
import com.brinovan.accurad.raiden.models.datatransferobject.MiscellaneousInternalData
import com.brinovan.accurad.raiden.models.datatransferobject.NoneSupervisionInfo
import com.brinovan.accurad.raiden.models.datatransferobject.OperatingThresholds
import com.brinovan.accurad.raiden.models.datatransferobject.Sed15keVData
import com.brinovan.accurad.raiden.models.datatransferobject.SedPrdAlgoParams
import com.brinovan.accurad.raiden.models.datatransferobject.UserAreaPartition
import com.brinovan.accurad.raiden.models.datatransferobject.UserAreaReachbackInfo
import com.brinovan.accurad.raiden.models.datatransferobject.batchSetupClonedData
import com.brinovan.accurad.raiden.models.datatransferobject.serialize
import com.brinovan.accurad.raiden.models.datatransferobject.toCustomMessage
import com.brinovan.accurad.raiden.models.datatransferobject.toDeviceBehavior
import com.brinovan.accurad.raiden.models.datatransferobject.toHmiParams
import com.brinovan.accurad.raiden.models.datatransferobject.toLogSettingsData
import com.brinovan.accurad.raiden.models.datatransferobject.toMiscellaneousInternalData
import com.brinovan.accurad.raiden.models.datatransferobject.toOperationThresholds
import com.brinovan.accurad.raiden.models.datatransferobject.toSed15keVData
import com.brinovan.accurad.raiden.models.datatransferobject.toSedPrdAlgoParams
import com.brinovan.accurad.raiden.shared.isDebug
import com.brinovan.accurad.raiden.shared.log
import java.util.UUID

/**
 * Reads every setting needed for a batch setup clone inside one streaming prioritized operation.
 * The completion is called exactly once: false at the first read or conversion that yields null or
 * empty data, true only after the full set has been stored. Reads after a failure are never
 * performed.
 */
fun cloneDataForBatchSetup(completion: (Boolean) -> Unit) {
    // Each call registers its own fresh random id, so two clone requests become two separate
    // operations.
    val id = UUID.randomUUID().toString()
    registerStreamingPrioritizedOperation(
        StreamingPrioritizedOperation(id) {
            if (isDebug()) {
                log("Cloning data for batch setup")
            }
            // Reads run one after another in this fixed order. Reordering them changes which
            // failure is reported first and which reads still happen before an abort.
            val behavior = readDeviceBehavior()?.let { toDeviceBehavior(it) }
            if (behavior == null) {
                if (isDebug()) {
                    log("Could not proceed to cloning because behavior is NULL")
                }
                completion(false)
                return@StreamingPrioritizedOperation
            }
            val sedPrdAlgo = readSedPrdAlgorithm()?.let { toSedPrdAlgoParams(it) }
            if (sedPrdAlgo == null) {
                if (isDebug()) {
                    log("Could not proceed to cloning because sedPrdAlgo is NULL")
                }
                completion(false)
                return@StreamingPrioritizedOperation
            }
            val operatingThresholds = readOperatingThreshold()?.let { toOperationThresholds(it) }
            if (operatingThresholds == null) {
                if (isDebug()) {
                    log("Could not proceed to cloning because sedPrdAlgo is NULL")
                }
                completion(false)
                return@StreamingPrioritizedOperation
            }
            val hmi = readHmi()?.let { toHmiParams(it) }
            if (hmi == null) {
                if (isDebug()) {
                    log("Could not proceed to cloning because hmi is NULL")
                }
                completion(false)
                return@StreamingPrioritizedOperation
            }
            // The returned value is not kept. The read only has to succeed, and a null result
            // aborts the clone.
            readUserSettingsPartition()
                ?: run {
                    if (isDebug()) {
                        log("Could not proceed to cloning because userInfo is NULL")
                    }
                    completion(false)
                    return@StreamingPrioritizedOperation
                }
            // Only the first component of the returned pair is used. A null first component aborts
            // the clone.
            val supervisionPartition = readUserSupervisionPartition().first
                ?: run {
                    if (isDebug()) {
                        log("Could not proceed to cloning because supervision is NULL")
                    }
                    completion(false)
                    return@StreamingPrioritizedOperation
                }
            val reachbackPartition = readUserReachbackPartition().first
                ?: run {
                    if (isDebug()) {
                        log("Could not proceed to cloning because reachback is NULL")
                    }
                    completion(false)
                    return@StreamingPrioritizedOperation
                }

            // A disabled partition without data is cloned with serialized default content instead
            val defaultSupervision =
                if (!supervisionPartition.isEnabled && supervisionPartition.data.isEmpty()) {
                    val data = serialize(NoneSupervisionInfo())
                    // Empty serialized defaults abort the clone rather than cloning a disabled
                    // partition with no content at all.
                    if (data.isEmpty()) {
                        if (isDebug()) {
                            log("Could not proceed to cloning because serialized data for default supervision partition is EMPTY")
                        }
                        completion(false)
                        return@StreamingPrioritizedOperation
                    }
                    supervisionPartition.copy(
                        data = data
                    )
                } else {
                    // Null means the partition as read is used, through the elvis fallback in the
                    // BatchSetupClonedData construction.
                    null
                }
            val defaultReachback =
                if (!reachbackPartition.isEnabled && reachbackPartition.data.isEmpty()) {
                    val data = serialize(UserAreaReachbackInfo())
                    if (data.isEmpty()) {
                        if (isDebug()) {
                            log("Could not proceed to cloning because serialized data for default reachback partition is EMPTY")
                        }
                        completion(false)
                        return@StreamingPrioritizedOperation
                    }
                    reachbackPartition.copy(
                        data = data
                    )
                } else {
                    null
                }

            val sed15keV = readSed15keVData()?.let { toSed15keVData(it) }
            if (sed15keV == null) {
                if (isDebug()) {
                    log("Could not proceed to cloning because sed15keV is NULL")
                }
                completion(false)
                return@StreamingPrioritizedOperation
            }
            val miscellaneousInternalData =
                readMiscellaneousInternalData()?.let { toMiscellaneousInternalData(it) }
            if (miscellaneousInternalData == null) {
                if (isDebug()) {
                    log("Could not proceed to cloning because miscellaneousInternal is NULL")
                }
                completion(false)
                return@StreamingPrioritizedOperation
            }
            val logSettings = readLogSettingsData()?.let { toLogSettingsData(it) }
            if (logSettings == null) {
                if (isDebug()) {
                    log("Could not proceed to cloning because logSettings is NULL")
                }
                completion(false)
                return@StreamingPrioritizedOperation
            }
            // Custom message indexes 0 to 4 map, in order, to dose rate low, dose rate high, dose
            // rate danger, dose high and dose danger, matching the constructor arguments below.
            val lowRateCustomMessage =
                readCustomMessage(0)
                    ?.let {
                        toCustomMessage(it)
                    }
            if (lowRateCustomMessage == null) {
                if (isDebug()) {
                    log("Could not proceed to cloning because lowCustomMessage is NULL")
                }
                completion(false)
                return@StreamingPrioritizedOperation
            }
            val highRateCustomMessage =
                readCustomMessage(1)
                    ?.let {
                        toCustomMessage(it)
                    }
            if (highRateCustomMessage == null) {
                if (isDebug()) {
                    log("Could not proceed to cloning because highCustomMessage is NULL")
                }
                completion(false)
                return@StreamingPrioritizedOperation
            }
            val dangerRateCustomMessage =
                readCustomMessage(2)
                    ?.let {
                        toCustomMessage(it)
                    }
            if (dangerRateCustomMessage == null) {
                if (isDebug()) {
                    log("Could not proceed to cloning because dangerCustomMessage is NULL")
                }
                completion(false)
                return@StreamingPrioritizedOperation
            }
            val doseHighCustomMessage =
                readCustomMessage(3)
                    ?.let {
                        toCustomMessage(it)
                    }
            if (doseHighCustomMessage == null) {
                if (isDebug()) {
                    log("Could not proceed to cloning because doseHighCustomMessage is NULL")
                }
                completion(false)
                return@StreamingPrioritizedOperation
            }
            val doseDangerCustomMessage =
                readCustomMessage(4)
                    ?.let {
                        toCustomMessage(it)
                    }
            if (doseDangerCustomMessage == null) {
                if (isDebug()) {
                    log("Could not proceed to cloning because doseDangerCustomMessage is NULL")
                }
                completion(false)
                return@StreamingPrioritizedOperation
            }

            // Every field here is non-null, because each read above returned early on null.
            val clonedData = BatchSetupClonedData(
                deviceBehavior = behavior,
                sedPrdAlgo = sedPrdAlgo,
                operatingThresholds = operatingThresholds,
                hmi = hmi,
                userSupervision = defaultSupervision ?: supervisionPartition,
                userReachback = defaultReachback ?: reachbackPartition,
                sed15keVData = sed15keV,
                logSettings = logSettings,
                miscellaneousInternal = miscellaneousInternalData,
                doseRateLowCustomMessage = lowRateCustomMessage,
                doseRateHighCustomMessage = highRateCustomMessage,
                doseRateDangerCustomMessage = dangerRateCustomMessage,
                doseHighCustomMessage = doseHighCustomMessage,
                doseDangerCustomMessage = doseDangerCustomMessage
            )
            if (isDebug()) {
                log("Successfully cloned the data for batch setup = $clonedData")
            }
            // The data is stored before completion(true), so a caller reacting to true can already
            // read it.
            batchSetupClonedData(clonedData)
            completion(true)
        }
    )
}
