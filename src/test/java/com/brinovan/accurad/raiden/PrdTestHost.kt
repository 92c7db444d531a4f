/*
 * Sets up a Robolectric environment in which the raiden library can reach a simulated PRD, and
 * runs the scan, connect, stream and disconnect sequences that the tests share. start must run
 * before anything else. It grants the permissions, switches the shadow Bluetooth adapter, location
 * and NFC on, and then initialises raiden with a logger that does nothing. connectAndStream and
 * stop both block in await, which keeps idling the main looper so posted callbacks and broadcasts
 * are delivered while it polls. result and observe turn callback-style and broadcast-style APIs
 * into values a test can assert on.
 */
package com.brinovan.accurad.raiden

import android.Manifest
import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brinovan.accurad.prdtools.IDebugWriter
import com.brinovan.accurad.raiden.bluetooth.clearFoundDevices
import com.brinovan.accurad.raiden.bluetooth.coroutine.connectPrdWith
import com.brinovan.accurad.raiden.bluetooth.coroutine.connectedPrdPeripheral
import com.brinovan.accurad.raiden.bluetooth.coroutine.disconnectPrd
import com.brinovan.accurad.raiden.bluetooth.coroutine.isCommunicationOpenedOnPrdPeripheral
import com.brinovan.accurad.raiden.bluetooth.coroutine.startCommunicating
import com.brinovan.accurad.raiden.bluetooth.startSearchingForPrds
import com.brinovan.accurad.raiden.bluetooth.stopSearchingForPrds
import com.brinovan.accurad.raiden.shared.initializeRaiden
import standin.PrdStandIn
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The host side of the PRD tests: Bluetooth on, permissions granted, location and NFC on, raiden
 * initialised; connects the app to a PRD stand-in the way the service does.
 */
object PrdTestHost {
    val context: Application get() = RuntimeEnvironment.getApplication()

    /**
     * Drops every log and settings write, and answers each settings read with a fixed empty string
     * or false.
     */
    private val logger = object : IDebugWriter {
        override fun writeLog(tag: String, message: String) {}
        override fun sendDebugLogs(activity: Activity) {}
        override fun clearDebugLogs() {}
        override fun getStringSetting(name: String) = ""
        override fun updateStringSetting(name: String, value: String) {}
        override fun getBoolSetting(name: String) = false
        override fun updateBoolSetting(name: String, value: Boolean) {}
    }

    fun start() {
        shadowOf(context).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT
        )
        // Both the adapter state and the enabled flag are set, so a check against either one sees
        // Bluetooth as on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(context.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        // Runs last, so raiden is initialised against the permissions, adapter and features set
        // above.
        initializeRaiden(context, logger)
    }

    /** Scans until the PRD is found, connects and opens the streaming link. */
    fun connectAndStream(prd: PrdStandIn) {
        // The scan has to be running before advertise, or the advertisement has nothing to find
        // it.
        assertTrue(startSearchingForPrds(context))
        prd.advertise()
        stopSearchingForPrds(context)
        // A true result only means the connection request started, so the next line waits until
        // the peripheral with this address is actually connected.
        assertTrue(connectPrdWith(prd.address, context))
        await { connectedPrdPeripheral()?.address == prd.address }
        startCommunicating(context)
        await { isCommunicationOpenedOnPrdPeripheral() }
    }

    fun stop() {
        disconnectPrd()
        await { connectedPrdPeripheral() == null }
        clearFoundDevices()
    }

    /**
     * The condition is checked before each idle, so a condition that is already true returns at
     * once. Otherwise the loop idles the main looper, then throws IllegalStateException once
     * timeoutMs has passed, then sleeps 10 ms. With the default timeout this comes to at most
     * about 6000 rounds.
     */
    fun await(timeoutMs: Long = 60_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "Timed out waiting" }
            Thread.sleep(10)
        }
    }

    /** Runs an operation that reports through a completion callback and returns what it reported. */
    fun <T> result(start: ((T) -> Unit) -> Unit): T {
        // A CompletableFuture keeps only the first value it is given, so if the callback fires
        // more than once, the later reports are ignored.
        val future = CompletableFuture<T>()
        start { future.complete(it) }
        await { future.isDone }
        // await has already seen the future complete, so a zero timeout is enough and get never
        // blocks here.
        return future.get(0, TimeUnit.SECONDS)
    }

    /**
     * A null observer is skipped. The receiver is registered on the app's LocalBroadcastManager
     * and is never unregistered here.
     */
    fun observe(observer: Pair<BroadcastReceiver, IntentFilter>?) {
        observer?.let { LocalBroadcastManager.getInstance(context).registerReceiver(it.first, it.second) }
    }
}
