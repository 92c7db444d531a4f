/*
 * Manages one Bluetooth LE connection at a time to a PRD for batch setup, keeping it in file-level
 * state. connectPrdWith and connectNfcPendingPrd check that nothing is connected or connecting,
 * report that a connection has started, set prdConnecting and launch the suspend connect in
 * bluetoothScope. connect opens a GattConnection, starts one job that watches state changes and
 * one that forwards UART notifications to deploymentChannel(), then connects, requests an MTU,
 * discovers services, finds the UART characteristic and enables notifications. It publishes the
 * device and connection only when every step succeeds. A later disconnect state tears everything
 * down through sanitizeOverallConnection, and the two accessors at the end read the shared state.
 */
package com.brinovan.accurad.raiden.bluetooth.batchsetup

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothProfile
import android.content.Context
import com.beepiz.bluetooth.gattcoroutines.GattConnection
import com.brinovan.accurad.raiden.bluetooth.foundBluetoothDevicesWith
import com.brinovan.accurad.raiden.bluetooth.uartCharacteristicUuid
import com.brinovan.accurad.raiden.bluetooth.uartServiceUuid
import com.brinovan.accurad.raiden.bluetooth.coroutine.addDispatcherJob
import com.brinovan.accurad.raiden.bluetooth.coroutine.bluetoothScope
import com.brinovan.accurad.raiden.bluetooth.coroutine.sanitizeDispatcherJobs
import com.brinovan.accurad.raiden.models.PrdConnectionFailure
import com.brinovan.accurad.raiden.models.PrdPeripheral
import com.brinovan.accurad.raiden.models.isValid
import com.brinovan.accurad.raiden.shared.batchSetupLog
import com.brinovan.accurad.raiden.shared.bluetoothAdapter
import com.brinovan.accurad.raiden.shared.isDebug
import com.brinovan.accurad.raiden.shared.log
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

private const val BLUETOOTH_PROFILE_STATUS_GATT_OK = 0

/**
 * These status values are compared with the disconnection status only to choose the debug label
 * for which side ended the link.
 */
private const val BLUETOOTH_PROFILE_STATUS_GATT_ANDROID_SYSTEM = 22
private const val BLUETOOTH_PROFILE_STATUS_GATT_PRD_SERVER = 8

/**
 * This is in milliseconds for withTimeoutOrNull, and it is applied separately to connecting and to
 * service discovery, so each step gets up to 30 seconds.
 */
private const val BLUETOOTH_DEVICE_CONNECTION_TIMEOUT = 30000L

/**
 * This and connectedBluetoothDevice are set together only at the end of a successful connect, and
 * are cleared by disconnectPrd and sanitizeOverallConnection.
 */
private var gattConnection: GattConnection? = null
private var connectedBluetoothDevice: BluetoothDevice? = null
/**
 * It is written on the caller's thread and cleared from a job completion handler, which can run on
 * another thread.
 */
@Volatile
private var prdConnecting = false

/**
 * Returns true when a connection attempt was launched, not when the PRD is connected; the outcome
 * arrives later through the notifyOnBatchSetup callbacks. A call made while connected or
 * connecting is rejected without any notification.
 */
fun connectPrdWith(address: String, context: Context): Boolean {
    if (connectedBluetoothDevice != null || prdConnecting) return false

    // Looks the address up among already discovered devices; if it was never found, the failure is
    // reported as NOT_AVAILABLE_TO_CONNECT.
    val device = foundBluetoothDevicesWith(address)
    if (device == null) {
        if (isDebug) batchSetupLog("${PrdConnectionFailure.NOT_AVAILABLE_TO_CONNECT}, address=$address")
        notifyOnBatchSetupFailedToConnect(context, address, failure = PrdConnectionFailure.NOT_AVAILABLE_TO_CONNECT.toString())
        return false
    }

    // Android can report a null device name, so the empty string is used instead.
    val name = device.name.orEmpty()

    if (isDebug) batchSetupLog("Connecting to PRD: name=$name, address=$address")
    notifyOnBatchSetupConnecting(context, address, name)

    // The flag is set before launching, so a second call made before the coroutine runs is
    // rejected. The completion handler clears it whether connect succeeds, fails, throws or is
    // cancelled.
    prdConnecting = true
    addDispatcherJob(bluetoothScope.launch { connect(device, context) }.apply { invokeOnCompletion { prdConnecting = false } })

    return true
}

/**
 * Clears the device right away but closes the GATT link inside a launched job. It returns true
 * only if a connection object existed when called.
 */
fun disconnectPrd(): Boolean {
    if (isDebug) batchSetupLog("Disconnecting PRD in disconnectPrd function")

    connectedBluetoothDevice = null

    gattConnection?.also { connection ->
        addDispatcherJob(bluetoothScope.launch {
            connection.close(true)
            gattConnection = null

            sanitizeDispatcherJobs()
        })

        return true
    }

    return false
}

/**
 * Same flow as connectPrdWith, but the device is built from the NFC-supplied address through the
 * adapter instead of the scan results. Rejections here are only logged and send no failure
 * notification.
 */
fun connectNfcPendingPrd(peripheral: PrdPeripheral, context: Context): Boolean {
    // If there is already a connected device, then the user should deal with it first
    if (connectedBluetoothDevice != null || prdConnecting) {
        if (isDebug) batchSetupLog("Can not connect to device found via NFC because there is already a connected device")
        return false
    }

    // The Peripheral coming from NFC must be valid
    if (!peripheral.isValid()) {
        if (isDebug) batchSetupLog("Invalid Nfc Pending PRD=$peripheral")
        return false
    }

    // The adapter should be fine
    val adapter = bluetoothAdapter() ?: run {
        if (isDebug) batchSetupLog("While connecting the device found via NFC, bluetooth adapter is null")
        return false
    }

    // When bluetoothAdapter and address values are provided, the remote device should be retrieved
    val remoteDevice = adapter.getRemoteDevice(peripheral.address) ?: run {
        if (isDebug) batchSetupLog("While connecting the device found via NFC, the retrieved remote bluetooth device is null")
        return false
    }

    if (isDebug) batchSetupLog("Connecting to PRD: name=${peripheral.name}, address=${peripheral.address}")
    notifyOnBatchSetupConnecting(context, peripheral.address, peripheral.name)

    prdConnecting = true
    addDispatcherJob(bluetoothScope.launch { connect(remoteDevice, context) }.apply { invokeOnCompletion { prdConnecting = false } })

    return true
}

/**
 * Synchronous reset, also run by the state-change collector after a disconnect. It returns false
 * only when both the device and the connection are already null.
 */
fun sanitizeOverallConnection(): Boolean {
    // This returns false when there is nothing to reset. close() is called on any remaining
    // connection.
    if ((connectedBluetoothDevice == null) && (gattConnection == null)) return false

    connectedBluetoothDevice = null
    gattConnection?.close()
    gattConnection = null

    return true
}

/**
 * Returns true only after every step succeeds. Each failure path closes the connection, calls
 * sanitizeDispatcherJobs and returns false, and by then a failure notification carrying a
 * PrdConnectionFailure reason has been sent. Shared state is written only at the very end, so
 * other callers never see a half-prepared connection.
 */
private suspend fun connect(device: BluetoothDevice, context: Context): Boolean {
    val address = device.address.orEmpty()
    val name = device.name.orEmpty()
    val connection = GattConnection(device)

    if (isDebug) batchSetupLog("Starts listening for connection state changes")
    // Launched before connect() so that the state changes that connecting produces are already
    // being consumed.
    addDispatcherJob(bluetoothScope.launch {
        connection.stateChangeChannel.consumeEach { change ->
            if (isDebug) batchSetupLog("connection stateChange: $change")
            if (change.newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Checks the shared gattConnection, which is non-null only after a full setup. A
                // disconnect during a failed attempt therefore sends no disconnected notification,
                // because that attempt already reported its own failure.
                if (gattConnection != null) {
                    if (isDebug) batchSetupLog("Disconnected from PRD: name=$name, address=$address")
                    notifyOnBatchSetupDisconnected(context, address, name)
                }

                if (isDebug) {
                    val disconnectionInitiated = when (change.status) {
                        BluetoothGatt.GATT_SUCCESS -> "User (tapping the disconnect button on the app)"
                        BLUETOOTH_PROFILE_STATUS_GATT_ANDROID_SYSTEM -> "Android System (Client)"
                        BLUETOOTH_PROFILE_STATUS_GATT_PRD_SERVER -> "PRD (Server)"
                        else -> "Unknown"
                    }

                    batchSetupLog("Disconnection initiated by: $disconnectionInitiated")
                }

                // Turn off the UART characteristic notifications on both ends
                val gatt = gattConnection
                val service = gatt?.getService(uartServiceUuid())
                val characteristic = service?.getCharacteristic(uartCharacteristicUuid())
                if ((gatt != null) && (characteristic != null)) {
                    try {
                        gatt.setCharacteristicNotificationsEnabledOnRemoteDevice(characteristic, false)
                        gatt.setCharacteristicNotificationsEnabled(characteristic, false)
                    } catch (throwable: Throwable) {
                        if (isDebug) {
                            log("something went wrong while on performing action for disconnected state")
                            log("detail = ${throwable.localizedMessage}")
                        }
                    }
                }

                sanitizeDispatcherJobs()
                // Clears shared state so a new connection request is accepted.
                sanitizeOverallConnection()
            }
        }
    })

    if (isDebug) batchSetupLog("Establishing Gatt Connection")
    // Runs for the life of the connection. If deploymentChannel() is null, the notification is
    // dropped.
    addDispatcherJob(bluetoothScope.launch {
        // Forward every UART notification to the deployment channel
        connection.notifyChannel.consumeEach { characteristic ->
            if (isDebug) batchSetupLog("notification for characteristic with uuid=${characteristic.uuid}")

            // The value is copied so later changes to the characteristic's byte array cannot alter
            // bytes already queued.
            deploymentChannel()?.send(characteristic.value.copyOf())
        }
    })

    // If connect() hasn't returned after 30000 ms, the result is null and the run branch handles
    // the timeout. An exception yields false, already notified in the catch block, so the
    // !connected branch only closes without notifying twice.
    val connected = withTimeoutOrNull(BLUETOOTH_DEVICE_CONNECTION_TIMEOUT) {
        try {
            connection.connect()
            true
        } catch (throwable: Throwable) {
            if (isDebug) batchSetupLog("Something went wrong while connecting: ${throwable.localizedMessage}")
            notifyOnBatchSetupFailedToConnect(context, address, name, PrdConnectionFailure.SOMETHING_WENT_WRONG.toString(), throwable.localizedMessage.orEmpty())
            false
        }
    } ?: run {
        // Force it to close if it is not already
        var errorMessage = ""

        // If close() throws, its message becomes the detail of the TIMED_OUT notification;
        // otherwise the detail stays empty.
        try {
            connection.close()
        } catch (throwable: Throwable) {
            throwable.localizedMessage?.also {
                errorMessage = it
            }
        }

        if (isDebug) batchSetupLog("Timed out while connecting: $errorMessage")
        notifyOnBatchSetupFailedToConnect(context, address, name, PrdConnectionFailure.TIMED_OUT.toString(), errorMessage)
        sanitizeDispatcherJobs()
        return false
    }

    if (!connected) {
        connection.close()
        sanitizeDispatcherJobs()
        return false
    }

    // A failed MTU request aborts the whole connection instead of continuing with the default
    // size.
    val maximumMtu = 150
    if (isDebug) batchSetupLog("Negotiating for MTU, value=$maximumMtu")

    try {
        connection.requestMtu(maximumMtu)
    } catch (throwable: Throwable) {
        if (isDebug) batchSetupLog("Negotiation for MTU has failed: ${throwable.localizedMessage}")

        // Close connection right away
        connection.close()
        notifyOnBatchSetupFailedToConnect(context, address, name, PrdConnectionFailure.MTU_NEGOTIATION_FAILED.toString(), throwable.localizedMessage.orEmpty())
        sanitizeDispatcherJobs()
        return false
    }

    if (isDebug) batchSetupLog("Discovering for services")
    // Uses the same timeout, exception and false pattern as the connect step above, but a timeout
    // reports UNABLE_TO_DISCOVER_SERVICES.
    val discovered = withTimeoutOrNull(BLUETOOTH_DEVICE_CONNECTION_TIMEOUT) {
        try {
            connection.discoverServices()
            true
        } catch (throwable: Throwable) {
            if (isDebug) batchSetupLog("Something went wrong while discovering for services: ${throwable.localizedMessage}")

            notifyOnBatchSetupFailedToConnect(context, address, name, PrdConnectionFailure.SOMETHING_WENT_WRONG.toString(), throwable.localizedMessage.orEmpty())
            false
        }
    } ?: run {
        // Force close connection and reset
        var errorMessage = ""

        try {
            connection.close()
        } catch (throwable: Throwable) {
            throwable.localizedMessage?.also {
                errorMessage = it
            }
        }

        if (isDebug) batchSetupLog("Unable to discover services: $errorMessage")
        notifyOnBatchSetupFailedToConnect(context, address, name, PrdConnectionFailure.UNABLE_TO_DISCOVER_SERVICES.toString(), errorMessage)
        sanitizeDispatcherJobs()
        return false
    }

    if (!discovered) {
        connection.close()
        sanitizeDispatcherJobs()
        return false
    }

    if (isDebug) batchSetupLog("Getting UART service with uuid=${uartServiceUuid()}")

    // Verify needed services exist
    val service = connection.getService(uartServiceUuid()) ?: run {
        if (isDebug) batchSetupLog("UART service not found")

        connection.close()
        notifyOnBatchSetupFailedToConnect(context, address, name, PrdConnectionFailure.NEEDED_SERVICES_NOT_FOUND.toString())
        sanitizeDispatcherJobs()
        return false
    }

    if (isDebug) batchSetupLog("Getting UART characteristic with uuid=${uartCharacteristicUuid()}")

    // Verify needed characteristics exist
    val characteristic = service.getCharacteristic(uartCharacteristicUuid()) ?: run {
        if (isDebug) batchSetupLog("UART characteristic not found")

        connection.close()
        notifyOnBatchSetupFailedToConnect(context, address, name, PrdConnectionFailure.NEEDED_CHARACTERISTICS_NOT_FOUND.toString())
        sanitizeDispatcherJobs()
        return false
    }

    if (isDebug) batchSetupLog("Setting write type of UART characteristic to WRITE_TYPE_NO_RESPONSE")
    // Later writes made with this characteristic object through batchSetupGattConnection are sent
    // without waiting for an acknowledgement.
    characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE

    if (isDebug) batchSetupLog("Subscribing to UART characteristic notification")
    try {
        if (isDebug) {batchSetupLog("<UART_Client> Setting characteristic notification enabled") }
        // Enables notification delivery on the local side first, then on the PRD. A failure in
        // either call ends the attempt as UNABLE_TO_SUBSCRIBE.
        connection.setCharacteristicNotificationsEnabled(characteristic, true)
        if (isDebug) {batchSetupLog("<UART_Client> Set successfully")
            batchSetupLog("<UART_Server> Setting characteristic notification enabled") }

        if (isDebug) {batchSetupLog("<UART_Server> Setting characteristic notification enabled") }
        connection.setCharacteristicNotificationsEnabledOnRemoteDevice(characteristic, true)
        if (isDebug) {batchSetupLog("<UART_Client> Set successfully") }


    } catch (throwable: Throwable) {
        if (isDebug) batchSetupLog("Unable to subscribe for the UART characteristic notification: ${throwable.localizedMessage}")

        connection.close()
        notifyOnBatchSetupFailedToConnect(context, address, name, PrdConnectionFailure.UNABLE_TO_SUBSCRIBE.toString(), throwable.localizedMessage.orEmpty())
        sanitizeDispatcherJobs()
        return false
    }

    // Publishing the device and connection here is what makes later connect requests return false
    // and lets the disconnect handler send its notification.
    connectedBluetoothDevice = device
    gattConnection = connection

    if (isDebug) batchSetupLog("Sets the info for the connected bluetooth device: $device")
    if (isDebug) batchSetupLog("Sets the info for the gatt connection: $connection")

    notifyOnBatchSetupConnected(context, address, name)
    if (isDebug) batchSetupLog("Connected to PRD: name=$name, address=$address")

    return true
}


/**
 * Returns null when no PRD is connected; a null address or name becomes an empty string.
 */
fun batchSetupConnectedPeripheral() = connectedBluetoothDevice?.run {
    PrdPeripheral(address.orEmpty(), name.orEmpty())
}

/**
 * Null until connect completes and again after a reset.
 */
fun batchSetupGattConnection() = gattConnection
