/*
 * Handles each new location fix on gradientMapScope, after checking that a PRD address is
 * selected, that communication is open and that the fragment marks the map as okay to use. It
 * recolors the polyline from the pair's Float, then extends the polyline with the fix and adjusts
 * the camera and marker. The fragment's user info is the shared state:
 * "user.info.key.best.location" holds the previous fix and is overwritten at the end.
 * PrdCommunicationObserver removes that key on close, so the next fix counts as the first one.
 */
package com.brinovan.accurad.home

import android.location.Location
import com.brinovan.accurad.models.getSelectedPrdAddress
import com.brinovan.accurad.raiden.bluetooth.coroutine.isCommunicationOpenedOnPrdPeripheral
import com.brinovan.accurad.raiden.shared.foreground
import com.brinovan.accurad.raphael.events.EventsGradientMapFragment
import com.brinovan.accurad.raphael.events.gradientMapScope
import com.brinovan.accurad.services.isPhoneIdle
import com.brinovan.accurad.shared.writeDebugLog
import kotlinx.coroutines.launch

internal class LocationUpdateObserver(
        private val fragment: EventsGradientMapFragment
    ) : (Pair<Location, Float>) -> Unit {

    override fun invoke(locWithDistance: Pair<Location, Float>) {
        gradientMapScope.launch {
            // Returns early when the address is null or empty, or the link is closed; user info is
            // left untouched.
            if(getSelectedPrdAddress().isNullOrEmpty() || !isCommunicationOpenedOnPrdPeripheral()) {
                return@launch
            }

            // Check whether map is ok to use
            val mapToUseIsOK = fragment.userInfoFor(
                    "user.info.key.map.okay.to.use"
            ) as? Boolean
            // The safe cast makes a missing or non-Boolean value count as not okay.
            if(mapToUseIsOK == null || !mapToUseIsOK) {
                return@launch
            }

            // Map can be used, change color resource for polyline
            fragment.updatePolyLineColor(colorResourceFor(locWithDistance.second))
            // This flag is set after every recolor, and PrdCommunicationObserver removes it when
            // communication closes.
            fragment.userInfo(
                    "user.info.key.has.updated.the.color.resource.once", true
            )

            // Compare the new location with the best location stored so far
            val newFix = locWithDistance.first
            val lastFix = fragment.userInfoFor(
                    "user.info.key.best.location"
            ) as? Location
            // True when there is no stored fix or either coordinate differs; for example,
            // (1.0,2.0) after (1.0,2.0) gives false, which is passed to the camera reset.
            val newLastFix = lastFix == null ||
                    (newFix.latitude != lastFix.latitude ||
                            newFix.longitude != lastFix.longitude)

            // Check last fix for same or new location
            if (lastFix != null && newFix.latitude == lastFix.latitude &&
                    newFix.longitude == lastFix.longitude
            ) {
                // A repeated position is only stored, and not drawn, unless the phone is idle and
                // the app is in the foreground.
                if (!isPhoneIdle() || !foreground()) {
                    fragment.userInfo("user.info.key.best.location", newFix)
                    return@launch
                }
            }

            // Add the new location to the polyline
            fragment.addPolyLinesWith(listOf(newFix))
            var distance = 0.0f
            // On the first fix the map is reset instead of fitting the camera bounds, and distance
            // stays 0 in the log.
            if (lastFix == null) {
                fragment.resetMap()
            } else {
                // Location.distanceTo gives meters; the value is only logged.
                distance = lastFix.distanceTo(newFix)
                fragment.resetMapCameraBoundsForAddedLocations(
                        true, newLastFix
                    ).moveMapMarkerToLastAddedLocation()
            }
            writeDebugLog(
                    "HomeBuilder EventsGradientMapFragment addPolyLinesWith" +
                            "=(${newFix.latitude},${newFix.longitude}), distance=$distance"
            )
            fragment.userInfo("user.info.key.best.location", newFix)
        }
    }
}
