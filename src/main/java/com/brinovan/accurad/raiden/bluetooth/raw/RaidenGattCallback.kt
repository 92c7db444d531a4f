/*
 * Runs one device's connection handshake over a UART-style GATT service, then a fixed chain of
 * read requests, then a periodic poll. Control passes through the platform callbacks in order: a
 * connected state requests an MTU of 150, the MTU change starts service discovery once, discovery
 * subscribes to the UART characteristic, and the descriptor write completion records the
 * connection and starts readAll. Each completed UART write then advances currentReadCommandId to
 * the next command until the last one starts the 500 ms watchdog. The package-level
 * connectedBluetoothDevice is shared state: it is set on subscription and cleared on disconnect,
 * and every request write and the watchdog loop depend on it. Any failed step reports a
 * PrdConnectionFailure through notifyOnFailedToConnectPrd and stops the handshake there.
 */
package com.brinovan.accurad.raiden.bluetooth.raw

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import com.brinovan.accurad.raiden.bluetooth.uartCharacteristicDescriptorUuid
import com.brinovan.accurad.raiden.bluetooth.uartCharacteristicUuid
import com.brinovan.accurad.raiden.bluetooth.uartServiceUuid
import com.brinovan.accurad.raiden.models.PrdConnectionFailure
import com.brinovan.accurad.raiden.models.datatransferobject.PrdCommand
import com.brinovan.accurad.raiden.shared.isDebug
import com.brinovan.accurad.raiden.shared.log
import com.brinovan.accurad.raiden.shared.notifyOnFailedToConnectPrd
import com.brinovan.accurad.raiden.shared.notifyOnPrdConnected
import com.brinovan.accurad.raiden.shared.notifyOnPrdDisconnected
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * UART bluetooth gatt callback, all bluetooth related events will be processed in here
 * @property [context] is the [Context]
 * @property  [device] is a [BluetoothDevice] in which this class is handling
 */
@SuppressLint("MissingPermission")
@ExperimentalUnsignedTypes
@RequiresApi(Build.VERSION_CODES.M)
internal class RaidenGattCallback(
    private val context: Context,
    private val device: BluetoothDevice
) : BluetoothGattCallback() {

    /**
     * Read on each access, falling back to an empty string so the notify calls and logs get a
     * non-null value even when the device reports no address.
     */
    private val address: String get() = device.address ?: ""
    /**
     * Same fallback as address, applied to the device name.
     */
    private val name: String get() = device.name ?: ""
    /**
     * Id of the request most recently written during the read-all chain; -1 until readAll sets it.
     * onCharacteristicWrite matches on it to choose the next request.
     */
    private var currentReadCommandId: Int = -1
    /**
     * True only while the readAll chain is running; it is cleared when the chain finishes or meets
     * an unknown id, so later write completions, including the watchdog's, issue nothing more.
     */
    private var shouldReadAll: Boolean = false
    //for storing if services discovery are needed (one time only should be 'true')
    private var isNeededToDiscoverServices: Boolean = true

    /**
     * Once the MTU has been negotiated, starts discovering the services (only once per connection)
     */
    override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
        //only do this when app is connecting to PRD
        if (!isNeededToDiscoverServices) {
            // Later MTU changes on the same instance stop here, so discovery is not started a
            // second time.
            return
        }
        // Cleared before the attempt, and set back below only when the discovery request could not
        // be issued. Discovery is started whatever the status value is.
        isNeededToDiscoverServices = false
        gatt?.let {
            if (isDebug()) {
                log("Discovering for services")
            }
            // The return value only says whether the request was issued; the outcome arrives in
            // onServicesDiscovered.
            val isTriggeredSuccessfully = it.discoverServices()
            if (!isTriggeredSuccessfully) {
                if (isDebug()) {
                    log("Unable to discover services")
                }

                // Set back so that a later MTU change can try discovery again.
                isNeededToDiscoverServices = true
                notifyOnFailedToConnectPrd(
                    context,
                    reason = PrdConnectionFailure.UNABLE_TO_DISCOVER_SERVICES,
                    address = address,
                    name = name
                )
            }
        }
    }

    /**
     * Only the connected and disconnected states are handled; other states fall through the when,
     * and status is not consulted on connect.
     */
    override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
        if (gatt == null)
            return
        when (newState) {
            BluetoothGatt.STATE_CONNECTED -> {
                if (isDebug()) {
                    log("Negotiating for MTU, value=150")
                }
                // The handshake continues only from onMtuChanged, so when this request cannot be
                // issued the failure is reported and the connection goes no further.
                val isTriggeredSuccessfully = gatt.requestMtu(150)
                if (!isTriggeredSuccessfully) {
                    if (isDebug()) {
                        log("Negotiation for MTU has failed")
                    }
                    notifyOnFailedToConnectPrd(
                        context,
                        reason = PrdConnectionFailure.MTU_NEGOTIATION_FAILED,
                        address = address,
                        name = name
                    )
                }
            }
            BluetoothGatt.STATE_DISCONNECTED -> {
                if (isDebug()) {
                    log("Disconnected from PRD: name=$name, address=$address")
                    // Maps the disconnect status to who ended the link, following the labels in
                    // the code; any other status is logged as Unknown.
                    log(
                        "Disconnection initiated by: ${when (status) {
                            0x16 -> "App (Client)"
                            0x13 -> "PRD (Server)"
                            else -> "Unknown"
                        }}"
                    )
                }
                notifyOnPrdDisconnected(
                    context,
                    address,
                    name
                )

                // Closing releases this GATT client. Clearing connectedBluetoothDevice afterwards
                // makes readRequestWith return false and lets the watchdog loop exit at its next
                // check.
                gatt.close()
                connectedBluetoothDevice = null
            }
        }
    }

    /**
     * Called once the service discovery started in [onMtuChanged] has completed
     */
    override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
        if (gatt == null)
            return

        if (isDebug()) {
            log("Getting UART service with uuid=${uartServiceUuid()}")
        }
        // Status is not checked. Each missing piece below is reported with its own failure reason
        // and ends the handshake.
        val service = gatt.getService(uartServiceUuid())
        if (service == null) {
            if (isDebug()) {
                log("UART service not found")
            }
            notifyOnFailedToConnectPrd(
                context,
                reason = PrdConnectionFailure.NEEDED_SERVICES_NOT_FOUND,
                address = address,
                name = name
            )
            return
        }
        if (isDebug()) {
            log("Getting UART characteristic with uuid=${uartCharacteristicUuid()}")
        }
        val characteristic = service.getCharacteristic(uartCharacteristicUuid())
        if (characteristic == null) {
            if (isDebug()) {
                log("UART characteristic not found")
            }
            notifyOnFailedToConnectPrd(
                context,
                reason = PrdConnectionFailure.NEEDED_CHARACTERISTICS_NOT_FOUND,
                address = address,
                name = name
            )
            return
        }

        if (isDebug()) {
            log("Setting write type of UART characteristic to WRITE_TYPE_NO_RESPONSE")
        }
        // The read-all chain advances from onCharacteristicWrite, so the completion of each write,
        // not the device's reply, triggers the next request.
        characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE

        if (isDebug()) {
            log("Subscribing to UART characteristic notification")
            log("<UART_Client> Setting characteristic notification enabled")
        }
        // This only turns on local delivery to onCharacteristicChanged; the device is told to send
        // notifications by the descriptor write further down.
        val isTriggeredSuccessfully = gatt.setCharacteristicNotification(characteristic, true)
        if (!isTriggeredSuccessfully) {
            if (isDebug()) {
                log("<UART_Client> Can not enable characteristic notification")
            }
            notifyOnFailedToConnectPrd(
                context,
                reason = PrdConnectionFailure.UNABLE_TO_SUBSCRIBE,
                address = address,
                name = name
            )
            return
        }
        if (isDebug()) {
            log("<UART_Client> Enabled characteristic notification")
            log("<UART_Server> Setting characteristic notification enabled")
        }

        if (isDebug()) {
            log("Character property=${characteristic.properties}")
            log("UART Characteristic descriptors")
            // Debug-only dump of every descriptor's uuid, permissions and cached value, to help
            // find the expected descriptor.
            characteristic.descriptors.forEachIndexed { index, bluetoothGattDescriptor ->
                log("[$index] bluetoothGattDescriptor with uuid=${bluetoothGattDescriptor.uuid}")
                log("[$index] permissions=${bluetoothGattDescriptor.permissions}")
                log("[$index] value=${bluetoothGattDescriptor.value}")
            }
        }
        // A missing descriptor is reported with the same UNABLE_TO_SUBSCRIBE reason as a failed
        // local subscription.
        val descriptor = characteristic.getDescriptor(uartCharacteristicDescriptorUuid())
        if (descriptor == null) {
            if (isDebug()) {
                log("<UART_Server> Characteristic descriptor not found")
                log("<UART_Server> Can not enable characteristic notification")
            }
            notifyOnFailedToConnectPrd(
                context,
                reason = PrdConnectionFailure.UNABLE_TO_SUBSCRIBE,
                address = address,
                name = name
            )
            return
        }
        if (isDebug()) {
            log("<UART_Server> Writing value=ENABLE_NOTIFICATION_VALUE to UART characteristic descriptor")
        }
        descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        // The write completes in onDescriptorWrite, which is where the device counts as connected
        // and reading starts.
        val isSuccessfullyWritten = gatt.writeDescriptor(descriptor)
        if (!isSuccessfullyWritten) {
            if (isDebug()) {
                log("<UART_Server> Unable to write value=ENABLE_NOTIFICATION_VALUE")
                log("<UART_Server> Can not enable characteristic notification")
            }
            notifyOnFailedToConnectPrd(
                context,
                reason = PrdConnectionFailure.UNABLE_TO_SUBSCRIBE,
                address = address,
                name = name
            )
        }
    }

    /**
     * Only logs UART data when isDebug() is true; the value is not otherwise used here.
     */
    override fun onCharacteristicRead(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic?,
        status: Int
    ) {
        if (characteristic == null)
            return
        val uartCharacteristicUuid = uartCharacteristicUuid()
        if (characteristic.uuid == uartCharacteristicUuid) {
            if (isDebug()) {
                log("<onCharacteristicRead> Will process UART characteristic data")
                // The bytes are decoded as US-ASCII purely for the log line.
                log("data=${String(characteristic.value, StandardCharsets.US_ASCII)}")
            }
        }
    }

    /**
     * Drives the readAll chain: each completed write to the UART characteristic decides and sends
     * the next request. The status argument is not checked.
     */
    override fun onCharacteristicWrite(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic?,
        status: Int
    ) {
        if (characteristic == null)
            return
        if (characteristic.uuid == uartCharacteristicUuid()) {
            if (isDebug()) {
                log("<onCharacteristicWrite> Will process UART characteristic updated data")
                log("data=${String(characteristic.value, StandardCharsets.US_ASCII)}")
            }

            // Outside the chain, write completions end here; this covers every watchdog write,
            // because the chain is already cleared when the watchdog starts.
            if (!shouldReadAll) {
                return
            }
            // Maps the id just completed to the next one: DEVICE_INFO, FACTORY, ABOUT_SETTINGS,
            // BEHAVIOR, SED_PRD, DATE_TIME, OPERATING_THRESHOLD, HMI, INTERNAL_PARAM, USER_AREA,
            // EVENT_INFO, EVENT_DESCRIPTION. For example, when the DEVICE_INFO write completes,
            // the FACTORY id is stored and written. Null ends the chain.
            val commandId: Int? = when (currentReadCommandId) {
                PrdCommand.DEVICE_INFO.id -> {
                    if (isDebug()) {
                        log("Finished reading device info")
                        log("Started reading factory info with command id=${PrdCommand.FACTORY.id}")
                    }
                    PrdCommand.FACTORY.id
                }
                PrdCommand.FACTORY.id -> {
                    if (isDebug()) {
                        log("Finished reading factory")
                        log("Started reading about settings with command id=${PrdCommand.ABOUT_SETTINGS.id}")
                    }
                    PrdCommand.ABOUT_SETTINGS.id
                }
                PrdCommand.ABOUT_SETTINGS.id -> {
                    if (isDebug()) {
                        log("Finished reading about settings")
                        log("Started reading device behavior with command id=${PrdCommand.BEHAVIOR.id}")
                    }
                    PrdCommand.BEHAVIOR.id
                }
                PrdCommand.BEHAVIOR.id -> {
                    if (isDebug()) {
                        log("Finished reading device behavior")
                        log("Started reading sed PRD with command id=${PrdCommand.SED_PRD.id}")
                    }
                    PrdCommand.SED_PRD.id
                }
                PrdCommand.SED_PRD.id -> {
                    if (isDebug()) {
                        log("Finished reading sed PRD")
                        log("Started reading date and time with command id=${PrdCommand.DATE_TIME.id}")
                    }
                    PrdCommand.DATE_TIME.id
                }
                PrdCommand.DATE_TIME.id -> {
                    if (isDebug()) {
                        log("Finished reading date and time")
                        log("Started reading operating threshold with command id=${PrdCommand.OPERATING_THRESHOLD.id}")
                    }
                    PrdCommand.OPERATING_THRESHOLD.id
                }
                PrdCommand.OPERATING_THRESHOLD.id -> {
                    if (isDebug()) {
                        log("Finished reading operating threshold")
                        log("Started reading HMI with command id=${PrdCommand.HMI.id}")
                    }
                    PrdCommand.HMI.id
                }
                PrdCommand.HMI.id -> {
                    if (isDebug()) {
                        log("Finished reading HMI")
                        log("Started reading internal RAM param with command id=${PrdCommand.INTERNAL_PARAM.id}")
                    }
                    PrdCommand.INTERNAL_PARAM.id
                }
                PrdCommand.INTERNAL_PARAM.id -> {
                    if (isDebug()) {
                        log("Finished reading internal RAM param")
                        log("Started reading user area data with command id=${PrdCommand.USER_AREA.id}")
                    }
                    PrdCommand.USER_AREA.id
                }
                PrdCommand.USER_AREA.id -> {
                    if (isDebug()) {
                        log("Finished reading user area")
                        log("Started reading event info with command id=${PrdCommand.EVENT_INFO.id}")
                    }
                    PrdCommand.EVENT_INFO.id
                }
                PrdCommand.EVENT_INFO.id -> {
                    if (isDebug()) {
                        log("Finished reading event info")
                        log("Started reading event description with command id=${PrdCommand.EVENT_DESCRIPTION.id}")
                    }
                    PrdCommand.EVENT_DESCRIPTION.id
                }
                PrdCommand.EVENT_DESCRIPTION.id -> {
                    if (isDebug()) {
                        log("Finished reading event description")
                        log("Finished reading all")
                        log("Started watch dog")
                    }
                    // Polling starts only after the final step of the chain; returning null then
                    // clears shouldReadAll.
                    startWatchDog()
                    null
                }
                else -> {
                    if (isDebug()) {
                        log("Unable to read all")
                    }
                    // An id outside the sequence, such as -1, ends the chain without writing
                    // anything.
                    null
                }
            }

            if (commandId == null) {
                shouldReadAll = false
                return
            }

            // Stored before writing, so this write's completion is matched against the right step.
            currentReadCommandId = commandId

            // The result is ignored. If no write is issued, no completion follows and the chain
            // goes no further.
            readRequestWith(commandId)
        }
    }

    // Characteristic notification
    override fun onCharacteristicChanged(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic?
    ) {
        // Notifications enabled during the handshake arrive here; UART data is only logged when
        // isDebug() is true.
        if (characteristic == null)
            return
        if (characteristic.uuid == uartCharacteristicUuid()) {
            if (isDebug()) {
                log("<onCharacteristicChanged> Will process UART characteristic data")
                log("data=${String(characteristic.value, StandardCharsets.US_ASCII)}")
            }
        }
    }

    /**
     * Completes the handshake once the notification descriptor has been written; status is not
     * checked, and writes to other descriptors are ignored.
     */
    override fun onDescriptorWrite(
        gatt: BluetoothGatt?,
        descriptor: BluetoothGattDescriptor?,
        status: Int
    ) {
        if (gatt == null || descriptor == null)
            return

        val uartCharacteristicDescriptorUuid = uartCharacteristicDescriptorUuid()

        if (descriptor.uuid == uartCharacteristicDescriptorUuid) {

            if (isDebug()) {
                log("<UART_Server> Enabled characteristic notification")
            }

            // readRequestWith reaches the device only through this value, and the watchdog loop
            // runs while it is non-null, so it must be set before readAll below.
            connectedBluetoothDevice = ConnectedBluetoothDeviceInfo(
                device = device,
                connection = gatt
            )

            if (isDebug()) {
                log("Sets the info for the connected bluetooth device: $connectedBluetoothDevice")
            }

            // The connected notification is sent before any read request goes out.
            notifyOnPrdConnected(
                context,
                address,
                name
            )

            if (isDebug()) {
                log("Connected to PRD: name=$name, address=$address")
            }

            readAll()
        }
    }

    /**
     * 500ms watch-dog, calling [readRequestWith] every 500ms while a device is connected
     */
    private fun startWatchDog(): Boolean {
        // Launches in a new IO scope that is not tied to this object, so the loop ends only when
        // connectedBluetoothDevice becomes null. If that happens during the delay, the following
        // readRequestWith returns false and the loop then exits. The returned true is not used by
        // the caller.
        CoroutineScope(Dispatchers.IO).launch {
            // Sent every tick through the same encoding as the chain: 207 becomes 0x80CF, written
            // as bytes 0xCF, 0x80.
            val commandId = 207
            while (connectedBluetoothDevice != null) {
                val delay = 500L
                delay(delay)
                readRequestWith(commandId)
            }
        }
        return true
    }

    /**
     * @param id - command id
     * @return success status
     */
    private fun readRequestWith(id: Int): Boolean {
        // The service and characteristic are looked up again from the stored connection on every
        // call. The result is false when no device is connected or either lookup fails; otherwise
        // it is writeCharacteristic's result, which only says whether the write was issued.
        connectedBluetoothDevice?.let {
            val uartService = it.connection.getService(uartServiceUuid())
            return when (val uartCharacteristic = uartService?.getCharacteristic(
                uartCharacteristicUuid()))
            {
                null -> false
                else -> {
                    // Packs the command id into bits 0-14 and sets bit 15
                    val format = listOf(
                        Triple(0, 15, id.toUInt()),
                        Triple(15, 1, 1u))

                    // Fields are packed from bit 0 upward in list order; each position is the
                    // running sum of the earlier widths, and each Triple's first element is not
                    // read.
                    fun List<Triple<Int, Int, UInt>>.binary(): UShort {
                        var output: UShort = 0u
                        var startPosition = 0
                        this.forEach {
                            var mask: UShort = 0u
                            for (i in 0 until it.second)
                                // Builds a mask of `second` low bits: width 15 gives 0x7FFF and
                                // width 1 gives 0x0001.
                                mask = mask or 1u.shl(i).toUShort()
                            // Masking drops value bits above the field width, so any id above
                            // 32767 wraps into 15 bits. A -1 becomes 0x7FFF, since -1 converted to
                            // UInt is all ones.
                            output = output or ((it.third and mask.toUInt()).shl(startPosition)).toUShort()
                            startPosition += it.second
                        }

                        return output
                    }

                    // Little-endian
                    val bytes: ByteArray = ByteArray(2).apply {
                        val output = format.binary().toInt()

                        this[0] = (output shr 0).toByte()
                        this[1] = (output shr 8).toByte()
                    }

                    // The value is stored on the characteristic object and then sent with
                    // writeCharacteristic; the completion comes back through
                    // onCharacteristicWrite.
                    uartCharacteristic.value = bytes

                    it.connection.writeCharacteristic(uartCharacteristic)
                }
            }
        }
        // Reached only when no device is connected.
        return false
    }

    /**
     * Starts the chain at DEVICE_INFO; the remaining steps are taken by onCharacteristicWrite, one
     * per completed write.
     */
    private fun readAll(): Boolean {
        if (isDebug()) {
            log("Reading all")
        }

        // Both the flag and the starting id are set before the write, so its completion finds the
        // chain running at the right step.
        shouldReadAll = true
        var commandId = -1
        // apply copies the id into commandId while assigning it, so both hold the DEVICE_INFO id.
        currentReadCommandId = PrdCommand.DEVICE_INFO.id.apply {
            commandId = this
        }

        if (isDebug()) {
            log("Started reading device info with command id=${PrdCommand.DEVICE_INFO.id}")
        }

        // If this first write cannot be issued the result is false, while shouldReadAll stays true
        // and no completion arrives to advance the chain.
        return readRequestWith(commandId)
    }
}
