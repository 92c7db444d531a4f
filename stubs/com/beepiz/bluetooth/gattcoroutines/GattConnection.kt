/*
 * Stand-in for the BleGattCoroutines library (com.beepiz.bluetooth.gattcoroutines), which no
 * registry serves: a coroutine wrapper over android.bluetooth.BluetoothGatt with only the members
 * the app calls. Each operation starts the matching BluetoothGatt call and suspends until its
 * BluetoothGattCallback answer arrives; one operation runs at a time.
 */
package com.beepiz.bluetooth.gattcoroutines

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.content.Context
import java.util.UUID
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

private val CLIENT_CHARACTERISTIC_CONFIGURATION: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

@SuppressLint("MissingPermission")
@Suppress("DEPRECATION")
class GattConnection(private val bluetoothDevice: BluetoothDevice) {

    class StateChange(val status: Int, val newState: Int) {
        override fun toString() = "StateChange(status=$status, newState=$newState)"
    }

    class OperationFailedException(message: String) : Exception(message)

    private val stateChanges = Channel<StateChange>(Channel.UNLIMITED)
    private val notifications = Channel<BluetoothGattCharacteristic>(Channel.UNLIMITED)
    private val mutex = Mutex()
    private var gatt: BluetoothGatt? = null
    private var isClosed = false
    @Volatile private var pending: CompletableDeferred<Any?>? = null
    @Volatile private var connected: CompletableDeferred<Unit>? = null

    val stateChangeChannel: ReceiveChannel<StateChange> get() = stateChanges
    val notifyChannel: ReceiveChannel<BluetoothGattCharacteristic> get() = notifications

    var isConnected = false
        private set

    private val callback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            isConnected = newState == BluetoothProfile.STATE_CONNECTED
            stateChanges.trySend(StateChange(status, newState))
            if (isConnected) connected?.complete(Unit)
            else {
                connected?.completeExceptionally(OperationFailedException("Disconnected, status=$status"))
                pending?.completeExceptionally(OperationFailedException("Disconnected, status=$status"))
            }
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) = answer(status, mtu)

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = answer(status, gatt.services)

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) =
            answer(status, characteristic)

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) =
            answer(status, descriptor)

        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) =
            notify(characteristic, characteristic.value)

        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) =
            notify(characteristic, value)
    }

    private fun answer(status: Int, value: Any?) {
        if (status == BluetoothGatt.GATT_SUCCESS) pending?.complete(value)
        else pending?.completeExceptionally(OperationFailedException("GATT status $status"))
    }

    // Each notification is handed on as its own copy, so a later one cannot overwrite its value.
    private fun notify(characteristic: BluetoothGattCharacteristic, value: ByteArray?) {
        val copy = BluetoothGattCharacteristic(characteristic.uuid, characteristic.properties, characteristic.permissions)
        copy.value = value?.copyOf() ?: ByteArray(0)
        notifications.trySend(copy)
    }

    private suspend fun <T> operation(start: (BluetoothGatt) -> Boolean): T = mutex.withLock {
        val currentGatt = gatt
        if (isClosed || currentGatt == null) throw OperationFailedException("Connection is closed")
        val deferred = CompletableDeferred<Any?>()
        pending = deferred
        try {
            if (!start(currentGatt)) throw OperationFailedException("The operation could not be started")
            @Suppress("UNCHECKED_CAST")
            deferred.await() as T
        } finally {
            pending = null
        }
    }

    suspend fun connect() {
        if (isClosed) throw OperationFailedException("Connection is closed")
        if (isConnected) return
        val deferred = CompletableDeferred<Unit>()
        connected = deferred
        val currentGatt = gatt
        if (currentGatt == null) gatt = bluetoothDevice.connectGatt(applicationContext(), false, callback)
        else if (!currentGatt.connect()) throw OperationFailedException("Unable to connect")
        if (!isConnected) deferred.await()
    }

    suspend fun requestMtu(mtu: Int): Int = operation { it.requestMtu(mtu) }

    suspend fun discoverServices(): List<BluetoothGattService> = operation { it.discoverServices() }

    fun getService(uuid: UUID): BluetoothGattService? = gatt?.getService(uuid)

    suspend fun writeCharacteristic(characteristic: BluetoothGattCharacteristic): BluetoothGattCharacteristic =
        operation { it.writeCharacteristic(characteristic) }

    fun setCharacteristicNotificationsEnabled(characteristic: BluetoothGattCharacteristic, enabled: Boolean) {
        val currentGatt = gatt ?: throw OperationFailedException("Connection is closed")
        if (!currentGatt.setCharacteristicNotification(characteristic, enabled)) {
            throw OperationFailedException("Unable to set notifications of ${characteristic.uuid}")
        }
    }

    suspend fun setCharacteristicNotificationsEnabledOnRemoteDevice(characteristic: BluetoothGattCharacteristic, enabled: Boolean) {
        val descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIGURATION)
            ?: throw OperationFailedException("No client characteristic configuration on ${characteristic.uuid}")
        descriptor.value = if (enabled) BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        else BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
        operation<BluetoothGattDescriptor> { it.writeDescriptor(descriptor) }
    }

    /**
     * Closes the link; with notifyStateChangeChannel, the state channel first gets a disconnection.
     */
    fun close(notifyStateChangeChannel: Boolean = false) {
        if (isClosed) return
        isClosed = true
        gatt?.close()
        gatt = null
        isConnected = false
        if (notifyStateChangeChannel) {
            stateChanges.trySend(StateChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED))
        }
        val failure = OperationFailedException("Connection closed")
        connected?.completeExceptionally(failure)
        pending?.completeExceptionally(failure)
        stateChanges.close()
        notifications.close()
    }

    private fun applicationContext(): Context =
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
}
