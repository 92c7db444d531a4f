/*
 * Loads the active RadResponder events for the connected device's serial number and announces each
 * finished load, success or not, through a local broadcast. A load gets tokens, checks that the
 * equipment is registered, then fetches events and stores them with setRadResponderEvents. The
 * top-level flags are shared by all calls: isLoading blocks overlapping loads and is cleared when
 * a load ends, with a 60 s watchdog as fallback.
 */
package com.brinovan.accurad.services.radresponder

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.brinovan.accurad.models.connectedPrdInfo
import com.brinovan.accurad.models.setRadResponderEvents
import com.brinovan.accurad.raiden.models.datatransferobject.serialNumberText
import com.brinovan.accurad.richie.radresponder.fetchActiveEvents
import com.brinovan.accurad.richie.radresponder.isEquipmentRegistered
import com.brinovan.accurad.richie.radresponder.models.Event
import com.brinovan.accurad.richie.radresponder.refreshDoseRateToken
import com.brinovan.accurad.richie.radresponder.requestDoseRateToken
import com.brinovan.accurad.richie.radresponder.requestToken
import com.brinovan.accurad.richie.shared.drRefreshToken
import com.brinovan.accurad.richie.shared.isDrAccessTokenValid
import com.brinovan.accurad.shared.writeDebugLog

import kotlin.math.abs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private const val RADRESPONDER_BROADCAST_EVENTSLIST_UPDATED = "radresponder.broadcast.eventslist.updated"

/**
 * Set by loadRadResponderEvents and cleared on results, on failure or by the watchdog; a load
 * started meanwhile returns at once.
 */
internal var isLoading = false
private var hasUploadIssue = false

fun isLoadingRadResponderData() = isLoading

/**
 * Reset to false at the start of each check, so it reads false while the check is pending or if it
 * returned null.
 */
private var isEquipmentRegistered = false
fun isRadResponderEquipmentRegistered() = isEquipmentRegistered

fun hasRadResponderDoseUploadIssue() = hasUploadIssue

fun setHasRadResponderDoseUploadIssue(value: Boolean) {
    hasUploadIssue = value
}

/**
 * Time in ms of the last check that passed the 10 s gate; 0 lets the next one through.
 */
private var lastRefresh: Long = 0

/**
 * Only one watchdog is kept; a new load cancels the previous one first.
 */
private var loadWatchdog: Job? = null

internal fun handleEquipmentResults(context: Context, results: List<Event>?) {
    // A failed fetch replaces the previous events with an empty list.
    if (results == null) {
        setRadResponderEvents(listOf())
    } else {
        setRadResponderEvents(results)
    }
    isLoading = false
    notifyRadResponderEventsListUpdated(context)
}

internal fun getEquipmentAndEvents(context: Context) {
    val threshold = 10000
    // abs also blocks when the clock moved back by under 10 s. Example: with lastRefresh 0 the
    // first call passes; a second call 3,000 ms later gives 3,000 < 10,000 and returns.
    if (abs(System.currentTimeMillis() - lastRefresh) < threshold) return

    lastRefresh = System.currentTimeMillis()
    val serialNumber = connectedPrdInfo.about.device.serialNumberText()
    isEquipmentRegistered = false
    isEquipmentRegistered(serialNumber) { registered ->
        if (registered != null) {
            isEquipmentRegistered = registered
            if (registered) {
                val isValid = isDrAccessTokenValid();
                val hasRefresh = drRefreshToken.isNotEmpty()
                // Refresh is tried only when the access token is invalid and a refresh token
                // exists; events are fetched after the refresh callback whatever its outcome.
                if (!isValid && hasRefresh) {
                    // token is invalid, lets try to refresh it and then get the equipment and events
                    refreshDoseRateToken(context) {
                        fetchActiveEvents(serialNumber) { results ->
                            handleEquipmentResults(context, results)
                        }
                    }
                } else {
                    // otherwise, let's just get the equipment and events
                    fetchActiveEvents(serialNumber) { results ->
                        handleEquipmentResults(context, results)
                    }
                }
                // Skips the lines below, since handleEquipmentResults clears isLoading and
                // notifies.
                return@isEquipmentRegistered
            }
        }
        // Reached when registration is null or false: the load ends without a fetch and the stored
        // events stay as they were.
        isLoading = false
        notifyRadResponderEventsListUpdated(context)
    }
}

fun loadRadResponderEvents(context: Context) {
    if (isLoading) return

    isLoading = true
    // The 10 s gate of getEquipmentAndEvents is per load: it drops the second of this load's two
    // callbacks, not the check of a load the user starts again within 10 s of the last one.
    lastRefresh = 0
    loadWatchdog?.cancel()
    loadWatchdog = CoroutineScope(Dispatchers.IO).launch {
        handleNoResponse(context)
    }
    // Both token paths may call getEquipmentAndEvents; the 10 s gate lets only the first through.
    requestToken {
        // check if we have a refresh token
        if (drRefreshToken.isNotEmpty()) {
            // we have a refresh token, lets try to use it
            refreshDoseRateToken(context) {
                if (it) {
                    getEquipmentAndEvents(context)
                }
                // on failure the login flow below still clears isLoading and notifies
            }
        }

        // either way, lets start up the login flow
        requestDoseRateToken(context) {
            if (it) {
                getEquipmentAndEvents(context)
            } else {
                isLoading = false
                notifyRadResponderEventsListUpdated(context)
            }
        }
    }
}

internal fun notifyRadResponderEventsListUpdated(context: Context) {
    val intent = Intent(RADRESPONDER_BROADCAST_EVENTSLIST_UPDATED)
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
}

private suspend fun handleNoResponse(context: Context) {
    // After 60 s a load still marked loading is ended and listeners are told, in case no callback
    // ever arrives.
    delay(60000)
    writeDebugLog("handleNoResponse isLoading=${isLoading}")
    if (isLoading) {
        isLoading = false
        notifyRadResponderEventsListUpdated(context)
    }
}

/**
 * The receiver ignores the intent and runs action; it must be registered with this filter through
 * LocalBroadcastManager to get the broadcast.
 */
fun onRadResponderEventsListUpdate(action: () -> Unit): Pair<BroadcastReceiver, IntentFilter> {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) = action()
    }

    val filter = IntentFilter(RADRESPONDER_BROADCAST_EVENTSLIST_UPDATED)
    return Pair(receiver, filter)
}
