/*
 * Scans over Bluetooth LE for devices advertising UART service data, using file-level state: a
 * scanning flag, one reused ScanCallback and an insertion-ordered map of accepted devices keyed by
 * address. Starting checks permissions, Bluetooth and location, then runs a low-latency filtered
 * scan; stopping clears the flag and the callback. Every result goes through
 * insertIntoFoundDevices, and listeners hear only of devices it newly accepts. The map outlives
 * stops and is emptied only by clearFoundDevices.
 */
package com.brinovan.accurad.raiden.bluetooth

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.ParcelUuid

import com.brinovan.accurad.raiden.models.PrdPeripheral
import com.brinovan.accurad.raiden.shared.areAllPermissionsGranted
import com.brinovan.accurad.raiden.shared.bluetoothAdapter
import com.brinovan.accurad.raiden.shared.isBluetoothTurnedOn
import com.brinovan.accurad.raiden.shared.isLocationEnabled
import com.brinovan.accurad.raiden.shared.notifyOnFailedToSearchForPrds
import com.brinovan.accurad.raiden.shared.notifyOnFoundPrds
import com.brinovan.accurad.raiden.shared.notifyOnStartedSearchingForPrds
import com.brinovan.accurad.raiden.shared.notifyOnStoppedSearchingForPrds

// region Private Properties
private var isScanning: Boolean = false
private var scanCallback: ScanCallback? = null
private val foundDevices: LinkedHashMap<String, BluetoothDevice> = LinkedHashMap()
// endregion

// region Functions
fun startSearchingForPrds(context: Context): Boolean {
    // check pre-conditions
    if (isNotOkayToSearch(context) || isScanning) return false

    // get ready to search for PRDs
    val bleScanner = bluetoothAdapter()?.bluetoothLeScanner ?: return false
    // Reuses any existing callback so startScan and a later stopScan get the same object; a new
    // one is built only after a stop has cleared it.
    tryToCreateScanCallback(context)

    // create settings
    val scanSettings = ScanSettings.Builder()
        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
        .build()

    // create filters (only pass through advertisements of prds)
    val scanFilters: List<ScanFilter> = listOf(
        ScanFilter.Builder()
            .setServiceData(ParcelUuid(uartServiceUuid()), null)
            .build()
    )

    // search for PRDs
    return try {
        bleScanner.startScan(scanFilters, scanSettings, scanCallback)
        isScanning = true
        notifyOnStartedSearchingForPrds(context)
        true

    } catch (ex: Exception) {
        // A failed start keeps the callback already created, and the next start reuses it.
        isScanning = false
        false
    }
}

fun stopSearchingForPrds(context: Context): Boolean {
    val bleScanner = bluetoothAdapter()?.bluetoothLeScanner
    var didStop = false
    if (bleScanner != null) {
        // Builds a callback only if none exists, so stopScan gets a non-null object; it is dropped
        // right after.
        tryToCreateScanCallback(context)

        // stop search and flag it so
        bleScanner.stopScan(scanCallback)
        notifyOnStoppedSearchingForPrds(context)
        didStop = true
    }
    // Reset even without a scanner, so a stale flag cannot block the next start.
    isScanning = false
    scanCallback = null

    return didStop
}

fun isOkayToSearch(context: Context) =
    areAllPermissionsGranted(context) &&
        isBluetoothTurnedOn() &&
        isLocationEnabled(context)

fun clearFoundDevices(): Boolean {
    if (foundDevices.isEmpty()) return false
    foundDevices.clear()
    return true
}

fun isSearching() = isScanning
fun foundBluetoothDevicesWith(address: String) = foundDevices[address]
// endregion

// region Private Functions
private fun isNotOkayToSearch(context: Context) = !isOkayToSearch(context)

/**
 * Returns true only when it built a new callback, and callers ignore the result. The callback
 * keeps the context from the call that created it.
 */
private fun tryToCreateScanCallback(context: Context): Boolean {
    if (scanCallback != null) return false

    scanCallback = object : ScanCallback() {
        override fun onScanFailed(errorCode: Int) {
            notifyOnFailedToSearchForPrds(context, errorCode)
        }

        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            val device = result?.device
            if (device != null && insertIntoFoundDevices(device)) {
                notifyOnFoundPrds(context, listOf(device.toPrdPeripheral()))
            }
        }

        override fun onBatchScanResults(results: MutableList<ScanResult>?) {
            if (results != null) {
                // Each result is checked in turn, so a repeat of the same device later in one
                // batch is dropped.
                val mappedPeripherals = results
                    .filter { insertIntoFoundDevices(it.device) }
                    .map { it.device.toPrdPeripheral() }

                if (mappedPeripherals.isNotEmpty()) {
                    notifyOnFoundPrds(context, mappedPeripherals)
                }
            }
        }
    }

    return true
}

private fun insertIntoFoundDevices(device: BluetoothDevice?): Boolean {
    if (device == null || device.isNotValidPrd) return false
    val existingDevice = foundDevices[device.address]
    // Same address and same name is a duplicate; a changed name replaces the stored device and
    // counts as new.
    if (existingDevice != null && existingDevice.name == device.name) {
        return false
    }

    foundDevices[device.address] = device
    return true
}

// todo: consolidate to a utility/interface
fun String.toPrdName(): String {
    val lastUnderscoreIndex = lastIndexOf("_")
    // Example: "1A2B_x" becomes "1A2B"; a string with no underscore, or with one only at index 0,
    // is returned unchanged.
    return if (lastUnderscoreIndex <= 0) this
    else                                 substring(0, lastUnderscoreIndex)
}

val BluetoothDevice.isValidPrd: Boolean
    get() {
        val deviceAddress = address ?: ""
        val possibleName = name?.let { deviceName ->
            // continue only if there's only one underscore
            val underscoreCount = deviceName.filter { it == '_' }.length
            val lastUnderscoreIndex = deviceName.lastIndexOf("_")
            // Example: "1A2B_3" passes, while "A_B_C" and "_1" do not.
            if (underscoreCount == 1 && lastUnderscoreIndex > 0) {
                val prefix = deviceName.substring(0, lastUnderscoreIndex)

                // verify the name is a valid hex number
                val hexValue = try {
                    // Also rejects values above Int range such as "FFFFFFFF", and accepts a
                    // leading sign like "-1F".
                    prefix.toInt(radix = 16)
                } catch (ex: NumberFormatException) {
                    null
                }
                if (hexValue == null) "" else prefix
            } else {
                ""
            }
        } ?: ""

        // Needs a non-empty address and a qualifying name; a null name becomes an empty string and
        // fails.
        return deviceAddress.isNotEmpty() && possibleName.isNotEmpty()
    }

private val BluetoothDevice.isNotValidPrd get() = !isValidPrd
/**
 * A null address or name becomes an empty string.
 */
private fun BluetoothDevice.toPrdPeripheral() = PrdPeripheral(address ?: "", name ?: "")
// endregion
