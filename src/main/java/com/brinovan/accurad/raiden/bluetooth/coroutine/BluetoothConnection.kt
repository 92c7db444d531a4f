/*
 * Manages one GATT connection to a PRD peripheral, held in file-level state that the rest of the
 * package reads through connection() and connectedPrdPeripheral(). Two entry points, one taking a
 * found device's address and one taking an NFC-supplied peripheral, refuse while a device is held
 * or a connect job runs. Otherwise they set prdConnecting and launch connect in bluetoothScope.
 * connect starts two listeners (state changes and characteristic notifications), then runs GATT
 * connect, MTU request, service discovery, UART lookup and subscription in that order, stopping at
 * the first failing step. A disconnect state change tears down channels, jobs and the held device,
 * and a shared-preferences flag records whether a connection is the first one.
 */
package com.brinovan.accurad.raiden.bluetooth.coroutine

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothProfile
import android.content.Context
import androidx.annotation.WorkerThread
import com.beepiz.bluetooth.gattcoroutines.GattConnection
import com.brinovan.accurad.raiden.bluetooth.foundBluetoothDevicesWith
import com.brinovan.accurad.raiden.bluetooth.uartCharacteristicUuid
import com.brinovan.accurad.raiden.bluetooth.uartServiceUuid
import com.brinovan.accurad.raiden.models.PrdConnectionFailure
import com.brinovan.accurad.raiden.models.PrdConnectionPhase
import com.brinovan.accurad.raiden.models.PrdPeripheral
import com.brinovan.accurad.raiden.models.isValid
import com.brinovan.accurad.raiden.shared.bluetoothAdapter
import com.brinovan.accurad.raiden.shared.isDebug
import com.brinovan.accurad.raiden.shared.log
import com.brinovan.accurad.raiden.shared.notifyOnClearSelected
import com.brinovan.accurad.raiden.shared.notifyOnFailedToConnectPrd
import com.brinovan.accurad.raiden.shared.notifyOnPrdConnected
import com.brinovan.accurad.raiden.shared.notifyOnPrdDisconnected
import com.brinovan.accurad.raiden.shared.notifyOnPrdPeripheralConnecting
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Compared with stateChange.status only to pick the initiator label in the debug disconnect log;
 * they change no behaviour.
 */
private const val BLUETOOTH_PROFILE_STATUS_GATT_OK = 0
private const val BLUETOOTH_PROFILE_STATUS_GATT_PRD_SERVER = 8
private const val BLUETOOTH_PROFILE_STATUS_GATT_ANDROID_SYSTEM = 22
/**
 * Applied separately to the GATT connect and to service discovery, so those two steps can wait up
 * to 30000 + 30000 ms in total; the MTU request has no timeout here.
 */
private const val BLUETOOTH_DEVICE_CONNECTION_TIMEOUT = 30000L // 30 sec.

/**
 * Non-null only after connect finished every setup step; sanitizeOverallConnection is the only
 * place that clears it.
 */
private var connectedBluetoothDevice: ConnectedBluetoothDeviceInfo? = null
/**
 * Volatile so the write from a job's completion handler, made on a coroutine thread, is visible to
 * the next caller's refusal check.
 */
@Volatile
private var prdConnecting = false

/**
 * The JvmName annotations keep the property's accessors from clashing on the JVM with the explicit
 * getConnectionPhase and setConnectionPhase functions below, which would otherwise have identical
 * signatures.
 */
@get:JvmName("currentConnectionPhase")
@set:JvmName("updateConnectionPhase")
var connectionPhase = PrdConnectionPhase.DISCONNECTED

fun getConnectionPhase() = connectionPhase

fun setConnectionPhase(phase: PrdConnectionPhase) {
    connectionPhase = phase
}

/**
 * Returns true as soon as the connect job is launched, not when connected; the outcome is reported
 * later through the notify functions called in connect.
 */
internal fun connectPrdWith(address: String, context: Context): Boolean {
    // Inside with, this is the Boolean. The function refuses while a fully set up device is held
    // or a connect job still runs.
    with(connectedBluetoothDevice != null || prdConnecting) {
        log("connectPrdWith isConnectedBtDeviceNotNull=${this}")
        if (this) return false
    }
    // A null result means no matching found device; unlike the NFC path, this is reported to
    // listeners as NOT_AVAILABLE_TO_CONNECT before returning false.
    foundBluetoothDevicesWith(address)
        .let { btDevice ->
            log("connectPrdWith deviceIsNull=${btDevice == null}")
            if (btDevice == null) {
                notifyOnFailedToConnectPrd(
                    context,
                    PrdConnectionFailure.NOT_AVAILABLE_TO_CONNECT,
                    address = address
                )
                return false
            }
            // A device with no name is reported with an empty name rather than null.
            val name = btDevice.name ?: ""
            if (isDebug()) log("connectPrdWith name=$name, address=$address")
            notifyOnPrdPeripheralConnecting(
                context,
                address,
                name
            )
            // Set before launching so a second call made before the job starts is refused.
            // invokeOnCompletion clears it however the job ends: success, failure or cancellation.
            prdConnecting = true
            addDispatcherJob(
                bluetoothScope.launch {
                    connect(
                        btDevice,
                        context = context
                    )
                }.apply { invokeOnCompletion { prdConnecting = false } }
            )
            return true
        }
}

/**
 * Builds the device from the peripheral's address through the adapter instead of the found-device
 * list. Every refusal returns false and is only logged in debug builds; no failure notification is
 * sent.
 */
internal fun connectNfcPendingPrd(peripheral: PrdPeripheral, context: Context): Boolean {

        if (connectedBluetoothDevice != null || prdConnecting)
            return if (isDebug()) {
                log("Can not connect to device found via NFC because there is already a connected device")
                false
            } else false

        if (!peripheral.isValid()) {
            return if (isDebug()) {
                log("Invalid Nfc Pending PRD=${peripheral}")
                false
            } else false
        }

        val adapter = bluetoothAdapter() ?: return if (isDebug()) {
            log("While connecting the device found via NFC, bluetooth adapter is null")
            false
        } else false

        val btDevice = adapter.getRemoteDevice(peripheral.address) ?: return if (isDebug()) {
            log("While connecting the device found via NFC, the retrieved remote bluetooth device is null")
            false
        } else false

        if (isDebug()) log("Connecting to PRD: name=${peripheral.name}, address=${peripheral.address}")

        notifyOnPrdPeripheralConnecting(
            context,
            peripheral.address,
            peripheral.name
        )

        // Same guard and completion handler as connectPrdWith, so both entry points share one
        // in-flight flag.
        prdConnecting = true
        addDispatcherJob(
            bluetoothScope.launch {
                connect(
                    btDevice,
                    context = context
                )
            }.apply { invokeOnCompletion { prdConnecting = false } }
        )
        return true
}

/**
 * Forget PRD and close the current connection
 */
fun unpairPrd(context: Context): Boolean {
    // Selection is cleared first, so it is cleared even when nothing is connected and
    // disconnectPrd returns false.
    notifyOnClearSelected(context)
    return disconnectPrd()
}

/**
 * Close the current connection
 */
fun disconnectPrd(): Boolean {
    // True means a disconnect job was queued. The slot is cleared later by the state-change
    // handler, or inside that job if closing failed.
    return (connectedBluetoothDevice != null).let { connectedDevice ->
        if (!connectedDevice) return false
        // Runs the close in bluetoothScope, so the held device stays set until the job or the
        // state-change handler clears it.
        addDispatcherJob(
            bluetoothScope.launch {
                // Cleared here only if closing failed, since the state-change handler then may not
                // receive the disconnect and clear it itself.
                if (!disconnectBluetoothDevice()) sanitizeOverallConnection()
            }
        )
        true
    }
}

/**
 * Built fresh on each call from the held device; null address or name become empty strings.
 */
fun connectedPrdPeripheral(): PrdPeripheral? {
    return connectedBluetoothDevice?.let { info ->
        PrdPeripheral(info.device.address ?: "", info.device.name ?: "")
    }
}

/**
 * Null while connecting, because the slot is set only after subscription succeeds.
 */
internal fun connection(): GattConnection? {
    return connectedBluetoothDevice?.connection
}

/**
 * Returns whether anything was cleared, so a second call in a row returns false.
 */
internal fun sanitizeOverallConnection(): Boolean {
    return if (connectedBluetoothDevice == null) {
        false
    } else {
        connectedBluetoothDevice = null
        true
    }
}

@WorkerThread
private suspend fun connect(device: BluetoothDevice, context: Context): Boolean {
    val deviceAddress = device.address ?: ""
    val deviceName = device.name ?: ""
    // One GattConnection per attempt. Both listeners and every setup step use this instance, and
    // each failure path closes it.
    val connection = GattConnection(device)
    // Run in different coroutine since connection state and characteristic changes are indefinite
    if (isDebug()) log("Starts listening for connection state changes")
    addDispatcherJob(
        bluetoothScope.launch {
            // Loops until the channel is closed; each received change is handled in arrival order.
            for (stateChange in connection.stateChangeChannel) {
                if (isDebug()) log("connection stateChange: $stateChange")
                val newState = stateChange.newState
                when (newState) {
                    BluetoothProfile.STATE_DISCONNECTED -> {
                        // A non-null slot means setup had completed, so this is a normal
                        // disconnect. A null slot means the link dropped during setup, and that is
                        // reported as SOMETHING_WENT_WRONG.
                        if (connectedBluetoothDevice != null) {
                            if (isDebug()) log("Disconnected from PRD: name=$deviceName, address=$deviceAddress")
                            notifyOnPrdDisconnected(context, deviceAddress, deviceName)
                        }
                        else notifyOnFailedToConnectPrd(context, PrdConnectionFailure.SOMETHING_WENT_WRONG, address = deviceAddress, name = deviceName)
                        // Read once so the log label and the flush-observer call below agree.
                        val flushing = isFlushing()
                        if (isDebug()) {
                            log(
                                "Disconnection initiated by: ${
                                    when {
                                        flushing -> "User (tapping the cancel button on the app)"
                                        stateChange.status == BLUETOOTH_PROFILE_STATUS_GATT_ANDROID_SYSTEM -> "Android System (Client)"
                                        stateChange.status == BLUETOOTH_PROFILE_STATUS_GATT_PRD_SERVER -> "PRD (Server)"
                                        stateChange.status == BLUETOOTH_PROFILE_STATUS_GATT_OK -> "User (tapping the disconnect button on the app)"
                                        else -> "Unknown"
                                    }
                                }"
                            )
                        }
                        closeCommunicationChannel(context)
                        if (flushing) {
                            notifyFlushObserversAndReset(deviceAddress, context)
                        }
                        sanitizeDispatcherJobs()
                        cleanCommDispatch()
                        // Read before sanitizeOverallConnection, which nulls the slot; after that
                        // call the characteristic could no longer be reached.
                        val uartCharacteristic = connectedBluetoothDevice?.uartCharacteristic
                        sanitizeOverallConnection()
                        clearPrioritizedOperations()
                        // Stays null when the drop happened before setup finished, in which case
                        // notifications are never disabled. The local disable is attempted only if
                        // the remote one did not throw. Any failure is swallowed so
                        // clearBluetoothData and close still run.
                        if (uartCharacteristic != null) {
                            try {
                                connection.setCharacteristicNotificationsEnabledOnRemoteDevice(
                                    uartCharacteristic,
                                    enabled = false
                                )
                                try {
                                    connection.setCharacteristicNotificationsEnabled(
                                        uartCharacteristic,
                                        enabled = false
                                    )
                                } catch (ignored: Exception) {
                                } // ignore possible failure
                            } catch (ignored: Exception) {
                            } // ignore possible failure
                        }
                        clearBluetoothData()
                        connection.close()
                    }
                }
            }
        }
    )
    if (isDebug()) log("Starts listening for changes on characteristic")
    addDispatcherJob(
        bluetoothScope.launch {
            // Each notification sends one copied array. The copy keeps the value buffer's later
            // changes out of data already sent.
            for (characteristic in connection.notifyChannel) {
                // copyOf gives the channel its own array, independent of the characteristic's
                // value buffer. Data is dropped when communicationChannel() is null or trySend is
                // refused.
                communicationChannel()?.trySend(characteristic.value.copyOf())
            }
        }
    )
    if(isDebug()) log("Establishing Gatt Connection")
    // 1. gatt connect
    val isConnected = withTimeoutOrNull(BLUETOOTH_DEVICE_CONNECTION_TIMEOUT) {
        try {
            connection.connect()
            true
        } catch (ex: Throwable) {
            if (isDebug()) log("Something went wrong while connecting: ${ex.localizedMessage}")
            val failure = PrdConnectionFailure.SOMETHING_WENT_WRONG
            notifyOnFailedToConnectPrd(context = context, reason = failure, message = ex.localizedMessage ?: "", address = deviceAddress, name = deviceName)
            false
        }
    } ?: run {
        var errorMessage = ""
        try {
            // Close is wrapped here only to capture its message for the TIMED_OUT notification.
            connection.close()
        } catch (ex: Throwable) {
            ex.localizedMessage?.let { errorMessage = it }
        }
        if (isDebug()) log("Timed out while connecting: $errorMessage")
        notifyOnFailedToConnectPrd(context, PrdConnectionFailure.TIMED_OUT, message = errorMessage, address = deviceAddress, name = deviceName)
        sanitizeDispatcherJobs()
        cleanCommDispatch()
        return false
    }
    if (!isConnected) {
        connection.close()
        sanitizeDispatcherJobs()
        cleanCommDispatch()
        return false
    }
    // 2. request mtu
    val desiredMtu = 150
    if (isDebug()) log("Negotiating for MTU, value=$desiredMtu")
    try {
        connection.requestMtu(desiredMtu)
    } catch (ex: Throwable) {
        if (isDebug()) log("Negotiation for MTU has failed: ${ex.localizedMessage}")
        connection.close()
        notifyOnFailedToConnectPrd(context, PrdConnectionFailure.MTU_NEGOTIATION_FAILED, message = ex.localizedMessage ?: "", address = deviceAddress, name = deviceName)
        sanitizeDispatcherJobs()
        cleanCommDispatch()
        return false
    }
    // 3. discover services
    if (isDebug()) log("Discovering for services")
    // Same null-versus-false split as the connect step: null means timeout
    // (UNABLE_TO_DISCOVER_SERVICES) and false means an exception already notified as
    // SOMETHING_WENT_WRONG.
    val isDiscovered = withTimeoutOrNull(BLUETOOTH_DEVICE_CONNECTION_TIMEOUT) {
        try {
            connection.discoverServices()
            true
        } catch (ex: Throwable) {
            if (isDebug()) log("Something went wrong while discovering for services: ${ex.localizedMessage}")
            val failure = PrdConnectionFailure.SOMETHING_WENT_WRONG
            notifyOnFailedToConnectPrd(context = context, reason = failure, message = ex.localizedMessage ?: "", address = deviceAddress, name = deviceName)
            false
        }
    } ?: run {
        var errorMessage = ""
        try {
            connection.close()
        } catch (ex: Throwable) {
            ex.localizedMessage?.let { errorMessage = it }
        }
        if (isDebug()) log("Unable to discover services: $errorMessage")
        notifyOnFailedToConnectPrd(context, PrdConnectionFailure.UNABLE_TO_DISCOVER_SERVICES, message = errorMessage, address = deviceAddress, name = deviceName)
        sanitizeDispatcherJobs()
        cleanCommDispatch()
        return false
    }
    if (!isDiscovered) {
        connection.close()
        sanitizeDispatcherJobs()
        cleanCommDispatch()
        return false
    }
    if (isDebug()) log("Getting UART service with uuid=${uartServiceUuid()}")
    // Looked up only after discovery succeeded; null means the peripheral does not expose the UART
    // service.
    val gattUartService = connection.getService(uartServiceUuid())
    if (gattUartService == null) {
        if (isDebug()) log("UART service not found")
        connection.close()
        notifyOnFailedToConnectPrd(context, PrdConnectionFailure.NEEDED_SERVICES_NOT_FOUND, address = deviceAddress, name = deviceName)
        sanitizeDispatcherJobs()
        cleanCommDispatch()
        return false
    }
    if (isDebug()) log("Getting UART characteristic with uuid=${uartCharacteristicUuid()}")
    val gattUartCharacteristic = gattUartService.getCharacteristic(uartCharacteristicUuid())
    if (gattUartCharacteristic == null) {
        if (isDebug()) log("UART characteristic not found")
        connection.close()
        notifyOnFailedToConnectPrd(context, PrdConnectionFailure.NEEDED_CHARACTERISTICS_NOT_FOUND, address = deviceAddress, name = deviceName)
        sanitizeDispatcherJobs()
        cleanCommDispatch()
        return false
    }
    if (isDebug()) log("Setting write type of UART characteristic to WRITE_TYPE_NO_RESPONSE")
    // Writes to this characteristic then go out without waiting for a response from the
    // peripheral.
    gattUartCharacteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
    // Get notifications on new data
    if (isDebug()) log("Subscribing to UART characteristic notification")
    try {
        if (isDebug()) log("<UART_Client> setCharacteristicNotificationsEnabled")
        // Enables local delivery first, then the remote side; the disconnect handler undoes them
        // in reverse order.
        connection.setCharacteristicNotificationsEnabled(gattUartCharacteristic, enabled = true)
        if (isDebug()) log("<UART_Client> setCharacteristicNotificationsEnabled set successfully")
        if (isDebug()) log("<UART_Server> setCharacteristicNotificationsEnabledOnRemoteDevice")
        connection.setCharacteristicNotificationsEnabledOnRemoteDevice(
            gattUartCharacteristic,
            enabled = true
        )
        if (isDebug()) log("<UART_Server> setCharacteristicNotificationsEnabledOnRemoteDevice set successfully")
    } catch (ex: Throwable) {
        if (isDebug()) log("Unable to subscribe for the UART characteristic notification: ${ex.localizedMessage}")
        connection.close()
        notifyOnFailedToConnectPrd(context, PrdConnectionFailure.UNABLE_TO_SUBSCRIBE, message = ex.localizedMessage ?: "", address = deviceAddress, name = deviceName)
        sanitizeDispatcherJobs()
        cleanCommDispatch()
        return false
    }
    // Set only here, as the last step, so connection(), disconnectPrd and the disconnect handler
    // see the device only once it is ready for traffic.
    connectedBluetoothDevice =
        ConnectedBluetoothDeviceInfo(
            device,
            connection,
            gattUartService,
            gattUartCharacteristic
        )
    if (isDebug()) log("Sets the info for the connected bluetooth device: $connectedBluetoothDevice")
    notifyOnPrdConnected(context, deviceAddress, deviceName)
    if (isDebug()) log("Connected to PRD: name=$deviceName, address=${deviceAddress}")
    return true
}

/**
 * Returns false both when no device is held and when close throws; disconnectPrd then clears the
 * slot itself.
 */
private fun disconnectBluetoothDevice(): Boolean = connectedBluetoothDevice?.let { bluetoothInfo ->
    try {
        bluetoothInfo.connection.close(true)
        true
    } catch (ignore: Throwable) {
        false
    }
} ?: run { false }


/**
 * Stored in a private preferences file; isInitialConnection reads false until
 * setRadResponderInitial has written the key.
 */
private const val SHARED_PREF_PRD_CONNECTION = "SharedPref.Bluetooth.Connection"
private const val PREF_KEY_RADRESPONDER_INITIAL = "SharedPref.Key.Radresponder.Initial.Connection"
/**
 * apply() commits asynchronously, so the returned Unit says nothing about whether the write
 * reached disk.
 */
fun setRadResponderInitial(context: Context, isInitial: Boolean) = context
    .getSharedPreferences(SHARED_PREF_PRD_CONNECTION, Context.MODE_PRIVATE).edit()
    .putBoolean(PREF_KEY_RADRESPONDER_INITIAL, isInitial).apply()
fun isInitialConnection(context: Context): Boolean = context
    .getSharedPreferences(SHARED_PREF_PRD_CONNECTION, Context.MODE_PRIVATE)
    .getBoolean(PREF_KEY_RADRESPONDER_INITIAL, false)
