package com.brinovan.accurad.raiden.bluetooth.batchsetup

import android.content.Context
import com.brinovan.accurad.raiden.bluetooth.coroutine.addDispatcherJob
import com.brinovan.accurad.raiden.bluetooth.coroutine.bluetoothScope
import com.brinovan.accurad.raiden.bluetooth.coroutine.readDeviceBehavior
import com.brinovan.accurad.raiden.bluetooth.coroutine.readHmi
import com.brinovan.accurad.raiden.bluetooth.coroutine.readOperatingThreshold
import com.brinovan.accurad.raiden.bluetooth.coroutine.readParameter
import com.brinovan.accurad.raiden.bluetooth.coroutine.readSedPrdAlgorithm
import com.brinovan.accurad.raiden.models.PrdPeripheral
import com.brinovan.accurad.raiden.models.datatransferobject.Factory
import com.brinovan.accurad.raiden.shared.batchSetupLog
import com.brinovan.accurad.raiden.shared.isDebug
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

private var deploymentChannel: Channel<ByteArray>? = null

private val overwriteInfo = mutableMapOf<String, Set<AllowedDataOverwrite>?>()

/**
 * True means only that the job was queued, not that deployment succeeded. Without a connected
 * peripheral, the failure is reported with null address and name.
 */
fun startDeployment(context: Context): Boolean =
    batchSetupConnectedPeripheral()?.run {
        if (isDebug()) {
            batchSetupLog("Start reading")
        }

        addDispatcherJob(
            bluetoothScope.launch {
                // If a channel is already open it is kept and reused, since the false result is
                // ignored here.
                openDeploymentChannel()
                notifyOnBatchSetupReading(context, address, name)
                readParameter(Factory())
                readDeviceBehavior()
                readSedPrdAlgorithm()
                readOperatingThreshold()
                readHmi()
                notifyOnBatchSetupDeploying(context, address, name)

                val success =
                    deploy(address)
                // Runs after deploy on both success and failure, so no path leaves the channel
                // open.
                closeBatchSetupDeploymentChannel()

                if (success) {
                    // The overwrite entry for this address is dropped only on success; after a
                    // failure it stays for a retry.
                    overwriteInfo.remove(address)
                    notifyOnBatchSetupSuccessfullyDeployed(context, address, name)
                } else {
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

        notifyOnBatchSetupFailedToDeploy(
            context,
            null,
            null,
            BatchSetupFailure.NO_CONNECTED_PERIPHERAL.toString(),
        )

        false
    }

/**
 * Null when no deployment channel is open.
 */
fun deploymentChannel() = deploymentChannel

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
