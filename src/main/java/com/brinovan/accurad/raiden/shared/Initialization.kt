/*
 * Keeps the Bluetooth adapter, NFC adapter and a foreground flag in file-level state that other
 * code reads through the small accessor functions. initializeRaiden must run first: it installs
 * the logger, returns false without storing anything when the device has no Bluetooth adapter, and
 * otherwise stores both adapters and logs every bonded device. Until it succeeds,
 * bluetoothAdapter() and nfcAdapter() return null and isBtAdapterEnabled() returns false.
 */
package com.brinovan.accurad.raiden.shared

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.nfc.NfcAdapter
import android.nfc.NfcManager

import com.brinovan.accurad.prdtools.IDebugWriter

private var bluetoothAdapter: BluetoothAdapter? = null
private var isForeground: Boolean = false
private var nfcAdapter: NfcAdapter? = null

fun initializeRaiden(
        context: Context? = null,
        logger: IDebugWriter
): Boolean {
    initRaidenLogger(logger)

    val btAdapter = BluetoothAdapter.getDefaultAdapter()

    if (btAdapter == null) {
        return false
    } else {
        bluetoothAdapter = btAdapter
    }

    // Stays null when no context is passed or the NFC service is not an NfcManager, so callers of
    // nfcAdapter() must handle null even after a successful initialization.
    nfcAdapter = (context?.getSystemService(Context.NFC_SERVICE) as? NfcManager)?.defaultAdapter

    val bondedDevices = btAdapter.bondedDevices
    if (bondedDevices != null) {
        log("initializeRaiden bonded devices ${bondedDevices.size}")
        for (pairedDevice in bondedDevices) {
            log("initializeRaiden device name=${pairedDevice.name}, address=${pairedDevice.address}")
        }
    } else {
        log("initializeRaiden bonded devices are empty")
    }

    return true
}

fun setForeground(foreground: Boolean) {
    isForeground = foreground
}

fun foreground() = isForeground

fun isBtAdapterEnabled() = bluetoothAdapter?.isEnabled ?: false

fun bluetoothAdapter() = bluetoothAdapter

fun nfcAdapter() = nfcAdapter
