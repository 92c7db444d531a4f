/*
 * Runs when the events gradient map finishes loading: it decides whether to purge old polylines,
 * applies the unit and location-permission state, and on first load wires up the broadcast
 * observers. The purge schedule lives in the fragment's user-info store as a clear time plus the
 * timezone it was computed in, so each later load compares start of today against it. The
 * "observers added" flag in the same store makes registration run once until
 * GradientMapViewDestroyed removes it. Each observer pair is also saved in shared variables that
 * the destroy handler nulls.
 */
package com.brinovan.accurad.home

import android.content.IntentFilter
import android.location.LocationManager

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.brinovan.accurad.models.connectedPrdInfo
import com.brinovan.accurad.raiden.bluetooth.coroutine.currentUnitOfMeasure
import com.brinovan.accurad.raiden.models.datatransferobject.PrdTimezone
import com.brinovan.accurad.raiden.shared.doseRateObserver
import com.brinovan.accurad.raiden.shared.prdClearSelectedRequestObserver
import com.brinovan.accurad.raiden.shared.prdCommunicationObserver
import com.brinovan.accurad.raiden.shared.unitOfMeasureObserver
import com.brinovan.accurad.raphael.events.EventsGradientMapFragment
import com.brinovan.accurad.raphael.events.gradientMapScope
import com.brinovan.accurad.services.getLastLocation
import com.brinovan.accurad.shared.onGradientMapUpdateObserver
import com.brinovan.accurad.shared.writeDebugLog

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.launch

object EventsGradientMapLoaded : Function1<Pair<EventsGradientMapFragment, Boolean>, Unit> {
    override fun invoke(info: Pair<EventsGradientMapFragment, Boolean>) {
        val fragment = info.first
        val isLocationGranted = info.second

        // A missing flag counts as false, so the first load registers the observers.
        val observersAreAdded = fragment.userInfoFor("user.info.key.observers.added") as? Boolean ?: false
        var clearAllPolyLinesTime = fragment.userInfoFor("user.info.key.clear.all.polylines.time") as? Long
        // Falls back to the UTC timezone value when none has been stored yet.
        val gradientMapTimeZone = fragment.userInfoFor("user.info.key.clear.all.polylines.time.zone") as? Int?: PrdTimezone.Utc.value
        val prdTimezone = connectedPrdInfo.hmiParams.dateTime.timezone
        // A stored clear time is only valid for the timezone it was computed in
        clearAllPolyLinesTime = if(gradientMapTimeZone == prdTimezone) clearAllPolyLinesTime else null
        val startOfTodayInMillis = startOfTodayInMilliSeconds
        val startOfNextDayInMillis = getStartOfNextDayInMilliSeconds(startOfTodayInMillis)
        // Timestamps are formatted in UTC with milliseconds; the same formatter is used for the
        // log line and handed to the purge.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        val clearAllPolyInTimeLine = clearAllPolyLinesTime?.let { dateFormat.format(Date(it)) } ?: ""
        writeDebugLog("HomeBuilder onLoaded startOfToday=${dateFormat.format(Date(startOfTodayInMillis))}, gradientTimeZone=${gradientMapTimeZone}, prdTimezone=${prdTimezone}," +
                " startOfNextDay=${dateFormat.format(Date(startOfNextDayInMillis))}, isRemovingPolyLinesOlderThanGivenTime=$isRemovingPolyLinesOlderThanGivenTime," +
                " clearAllPolyLinesTime=${clearAllPolyInTimeLine}")
        // Example: with no stored time, the start of tomorrow is stored. On a load the next day,
        // start of today equals that value, so the purge runs. A reload later the same day falls
        // through to else and does nothing.
        when {
            clearAllPolyLinesTime == null -> {
                writeDebugLog("HomeBuilder EventsGradientMapFragment onLoaded clearAllPolyLinesTime == null")
                fragment.userInfo("user.info.key.clear.all.polylines.time.zone", prdTimezone)
                fragment.userInfo("user.info.key.clear.all.polylines.time", startOfNextDayInMillis)
            }
            startOfTodayInMillis >= clearAllPolyLinesTime -> {
                writeDebugLog("HomeBuilder EventsGradientMapFragment onLoaded startOfTodayInMillis >= clearAllPolyLinesTime")
                // The purge runs in gradientMapScope, so loading continues without waiting for it.
                gradientMapScope.launch { fragment.removeAllPolyLinesOlderThanToday(dateFormat, startOfTodayInMillis, prdTimezone, startOfNextDayInMillis) }
            }
            else -> {
                writeDebugLog("HomeBuilder EventsGradientMapFragment onLoaded else")
            }
        }

        fragment.updateLevelTextsOf(currentUnitOfMeasure())
        // Without location permission the map is marked as not okay to use rather than set up.
        if(isLocationGranted) { fragment.performOnOkayToUseMap() }else fragment.userInfo("user.info.key.map.okay.to.use", false)
        writeDebugLog("HomeBuilder EventsGradientMapFragment onLoaded observersAreAdded=$observersAreAdded")
        // Everything below runs once per view lifetime.
        if (observersAreAdded) { return }
        // A detached fragment returns here before the flag is set, so a later load tries again.
        val context = fragment.context ?: return
        val statusInfo = StatusInfoTextViewToggle(fragment)
        // An initial location is applied only when the fragment has none, and only from a fix
        // younger than 10_000 ms.
        if (fragment.listOfLocations().isEmpty()) {
            val lastLoc = getLastLocation(context)
            if (lastLoc != null) {
                val isLocRecent = System.currentTimeMillis() - lastLoc.time < 10_000
                if (isLocRecent) {
                    writeDebugLog("HomeBuilder EventsGradientMapFragment set default location(${lastLoc.latitude},${lastLoc.longitude}) for EventsGradientMapFragment")
                    gradientMapScope.launch { fragment.applyInitialLocation(lastLoc) }
                }
            }
        }

        val locBr = LocationServiceChangedReceiver(statusInfo)
        // Provider changes are a system broadcast, so this receiver is registered on the context
        // itself, not through LocalBroadcastManager. It is kept on the fragment so it can be
        // unregistered later.
        context.registerReceiver(locBr, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)); fragment.keepObserver(locBr)
        // Applies the current location-service status right away instead of waiting for the first
        // provider change.
        statusInfo.invoke(context)
        val locUpObserver = onGradientMapUpdateObserver(LocationUpdateObserver(fragment))
        val drObs = doseRateObserver(DoseRateObserver)
        val uomObs  = unitOfMeasureObserver(UnitOfMeasureObserver(fragment))
        val prdCommObs = prdCommunicationObserver(PrdCommunicationObserver(fragment))
        
        val prdClearRequestObs = prdClearSelectedRequestObserver(PrdClearSelectedRequestObserver(fragment, context))
        locServiceChangedBr = locBr
        locUpdateObserver = locUpObserver
        drObserver = drObs
        uomObserver = uomObs
        prdCommObserver = prdCommObs
        prdClearRequestObserver = prdClearRequestObs
        // listOfNotNull drops any helper that returned null. Each pair is a receiver and its
        // IntentFilter.
        listOfNotNull(locUpObserver, drObs, uomObs, prdCommObs, prdClearRequestObs).forEach {
            LocalBroadcastManager.getInstance(context).registerReceiver(it.first, it.second)
            fragment.keepObserver(it.first)
        }

        // Set last, so an early return above leaves registration to be retried.
        fragment.userInfo("user.info.key.observers.added", true)
    }
}
