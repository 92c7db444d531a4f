package com.brinovan.accurad.raiden.bluetooth.coroutine

import com.brinovan.accurad.raiden.models.datatransferobject.batchSetupClonedData
import com.brinovan.accurad.raiden.models.datatransferobject.toDeviceBehavior
import com.brinovan.accurad.raiden.models.datatransferobject.toHmiParams
import com.brinovan.accurad.raiden.models.datatransferobject.toOperationThresholds
import com.brinovan.accurad.raiden.models.datatransferobject.toSedPrdAlgoParams
import com.brinovan.accurad.raiden.shared.isDebug
import com.brinovan.accurad.raiden.shared.log
import java.util.UUID

// Deploys cloned batch setup data to the device, writing each settings group in turn and
// rolling back the groups already written when a step fails.
fun deployBatchSetupClonedData(completion: (Boolean) -> Unit) {
    // Register current operation
    val operationId = UUID.randomUUID().toString()
    // Nothing runs here: the lambda is only queued as a streaming prioritized operation. Every
    // path through it calls completion exactly once, then returns from the lambda.
    val operation = suspend {

        // Retrieve cloned data
        val clonedData = batchSetupClonedData()
        if (isDebug()) log("Deploying cloned data for batch setup, data=$clonedData")
        // The cloned data is checked before any device read, so a missing clone aborts without
        // touching the device.
        if (clonedData == null) {
            if (isDebug()) log("Could not proceed to deployment because clonedData is NULL")
            completion(false)
            return@suspend
        }

        // Retrieve current device settings
        val oldBehavior = readDeviceBehavior()?.toDeviceBehavior()
        // Every current settings group is read before the first write. A failed step can then
        // restore the earlier groups to these values. A null read aborts while the device is still
        // unchanged.
        if (oldBehavior == null) {
            if (isDebug()) log("Could not proceed to deployment because NULL is returned on reading the current device behavior")
            completion(false)
            return@suspend
        }
        val oldSedPrdAlgo = readSedPrdAlgorithm()?.toSedPrdAlgoParams()
        if (oldSedPrdAlgo == null) {
            if (isDebug()) log("Could not proceed to deployment because NULL is returned on reading the current SedPrdAlgo")
            completion(false)
            return@suspend
        }
        val oldOperatingThresholds = readOperatingThreshold()?.toOperationThresholds()
        if (oldOperatingThresholds == null) {
            if (isDebug()) log("Could not proceed to deployment because NULL is returned on reading the current operating thresholds")
            completion(false)
            return@suspend
        }
        val oldHmi = readHmi()?.toHmiParams()
        if (oldHmi == null) {
            if (isDebug()) log("Could not proceed to deployment because NULL is returned on reading the current HMI")
            completion(false)
            return@suspend
        }

        // Get current user settings partitions
        val oldUserInfoPartition = readUserSettingsPartition().first
        // Only the first element of the returned pair is used. A null there aborts the same way as
        // a failed settings read.
        if (oldUserInfoPartition == null) {
            if (isDebug()) log("Could not proceed to deployment because NULL is returned on reading the current user info partition")
            completion(false)
            return@suspend
        }
        val oldSupervisionPartition = readUserSupervisionPartition().first
        if (oldSupervisionPartition == null) {
            if (isDebug()) log("Could not proceed to deployment because NULL is returned on reading the current user supervision partition")
            completion(false)
            return@suspend
        }
        val oldReachbackPartition = readUserReachbackPartition().first
        if (oldReachbackPartition == null) {
            if (isDebug()) log("Could not proceed to deployment because NULL is returned on reading the current user reachback partition")
            completion(false)
            return@suspend
        }

        // The old values are logged only in debug builds, after all seven reads have succeeded.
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
        if (!result) {
            if (isDebug()) {
                log("Unable to deploy because writing new device behavior is NOT okay")
            }
            completion(false)
            return@suspend
        }

        // Write new SedPrdAlgo
        result = if (clonedData!!.sedPrdAlgo.isSameWith(oldSedPrdAlgo)) {
            if (isDebug()) log("Old and new SedPrdAlgo is the same, no need to perform write operation")
            true
        } else {
            writeSedPrdAlgoParams(clonedData!!.sedPrdAlgo) != null
        }
        if (!result) {
            if (isDebug()) {
                log("Unable to deploy because writing new SedPrdAlgo is NOT okay")
                log("Will rollback to old device behavior")
            }
            // Rollback restores only the groups before the failing step, newest first. Restore
            // results are not checked, so completion(false) is reported even if a restore write
            // fails.
            writeDeviceBehavior(oldBehavior)
            completion(false)
            return@suspend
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
            // A restored group is written back even if its step was skipped as unchanged. That
            // write sends the same value again.
            writeSedPrdAlgoParams(oldSedPrdAlgo)
            writeDeviceBehavior(oldBehavior)
            completion(false)
            return@suspend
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
            writeOperatingThresholds(oldOperatingThresholds)
            writeSedPrdAlgoParams(oldSedPrdAlgo)
            writeDeviceBehavior(oldBehavior)
            completion(false)
            return@suspend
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
            return@suspend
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
            return@suspend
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
            // This restore sequence runs in the reverse order of the forward writes.
            writeSupervisionPartition(oldSupervisionPartition)
            writeUserInfoPartition(oldUserInfoPartition)
            writeHmiParams(oldHmi)
            writeOperatingThresholds(oldOperatingThresholds)
            writeSedPrdAlgoParams(oldSedPrdAlgo)
            writeDeviceBehavior(oldBehavior)
            completion(false)
            return@suspend
        }

        // Deployment of batch setup is successful!
        if (isDebug()) log("Successfully deployed the cloned data for batch setup")
        // This is reached only when all groups were either written or already matched the device.
        completion(true)
    }
    // The registered operation carries a fresh random UUID, so each call to this function queues a
    // separate deployment.
    val streamingPrioritizedOperation = StreamingPrioritizedOperation(operationId, operation)
    registerStreamingPrioritizedOperation(streamingPrioritizedOperation)
}
