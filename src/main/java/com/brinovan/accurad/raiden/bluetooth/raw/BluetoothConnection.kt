/*
 * Starts and stops a GATT connection to a PRD that is looked up by its address. connectPrdWith
 * reports either connecting or failure through notify helpers, and hands GATT events to a
 * RaidenGattCallback. disconnectPrd acts only on the shared connectedBluetoothDevice.
 */
package com.brinovan.accurad.raiden.bluetooth.raw

import android.annotation.SuppressLint
import android.content.Context
import com.brinovan.accurad.raiden.bluetooth.foundBluetoothDevicesWith
import com.brinovan.accurad.raiden.models.PrdConnectionFailure
import com.brinovan.accurad.raiden.shared.isDebug
import com.brinovan.accurad.raiden.shared.log
import com.brinovan.accurad.raiden.shared.notifyOnFailedToConnectPrd
import com.brinovan.accurad.raiden.shared.notifyOnPrdPeripheralConnecting

@SuppressLint("MissingPermission")
fun connectPrdWith(address: String, context: Context): Boolean {
    // Returns false, with no lookup and no notification, while a device is stored.
    if (connectedBluetoothDevice != null) return false

    foundBluetoothDevicesWith(address).let { device ->
        if (device != null) {
            val deviceName = device.name.orEmpty()

            if (isDebug()) log("Connecting to PRD: name=$deviceName, address=$address")

            notifyOnPrdPeripheralConnecting(
                context = context,
                address = address,
                name = deviceName
            )
            // With autoConnect false the connection is attempted directly, and the outcome arrives
            // later in the callback, so true means only that the attempt started.
            device.connectGatt(
                context,
                false,
                RaidenGattCallback(context, device)
            )
            return true
        }

        if (isDebug()) log("PRD with address=$address is not available for connection")
        notifyOnFailedToConnectPrd(context, PrdConnectionFailure.NOT_AVAILABLE_TO_CONNECT)
        return false
    }
}

@SuppressLint("MissingPermission")
fun disconnectPrd(context: Context): Boolean {
    // True when a connection is stored and disconnect was called; false when nothing is stored.
    return connectedBluetoothDevice?.connection?.disconnect() != null
}

// Set while a PRD is connected; a new connection is refused until it is cleared.
internal var connectedBluetoothDevice: ConnectedBluetoothDeviceInfo? = null
const val GATT_CONNECTION_MTU_VALUE = 150
