/*
 * Called when the gradient map fragment is ready. It either replays the points and polylines that
 * were held back, or restores the gradient locations stored in the database since
 * collectLocationStart. collectLocationStart is shared state: while it is non-null a restore is
 * still pending. A successful restore clears it and sets the did.retrieve.from.db flag, so later
 * calls take the replay path. Map work runs in gradientMapScope coroutines, and the database query
 * returns its rows through a callback.
 */
package com.brinovan.accurad.home

import android.content.Context
import android.location.Location
import com.brinovan.accurad.database.AccuradDb
import com.brinovan.accurad.database.entities.AppGradientMapLocation
import com.brinovan.accurad.models.connectedPrdInfo
import com.brinovan.accurad.models.getSelectedPrdAddress
import com.brinovan.accurad.raiden.models.datatransferobject.serialNumberText
import com.brinovan.accurad.raphael.events.EventsGradientMapFragment
import com.brinovan.accurad.raphael.events.EventsGradientMapPointInfo
import com.brinovan.accurad.raphael.events.gradientMapScope
import com.brinovan.accurad.raphael.events.stringOrder
import com.brinovan.accurad.services.getGraphDataMinTimestamp
import com.brinovan.accurad.shared.writeDebugLog
import java.math.BigInteger
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.launch

internal object OnOkayToUseMap : (EventsGradientMapFragment) -> Unit {

    override fun invoke(eventsGradientMap: EventsGradientMapFragment) {

        // A detached fragment has no context, so the call ends without touching the map.
        val context: Context = eventsGradientMap.context ?: return
        val applicationContext: Context = context.applicationContext ?: return

        // Only a stored value of exactly true counts; a missing or non-Boolean value is treated as
        // false.
        val retrieveFromDb: Boolean = (eventsGradientMap.userInfoFor("user.info.key.did.retrieve.from.db") as? Boolean) == true

        if (collectLocationStart == null || retrieveFromDb) {

            // The order matters: deferred point infos are added first, then deferred polylines,
            // and the map is reset last so it redraws with both.
            gradientMapScope.launch {
                eventsGradientMap
                    .processDeferredListOfMapPointInfoToGetAdded()
                    .processDeferredDataForPolyLinesToGetAdded()
                    .resetMap()
            }

            // The flag is set right away, before the launched coroutine has finished adding the
            // deferred data.
            eventsGradientMap.userInfo("user.info.key.map.okay.to.use", true)
            return
        }

        collectLocationStart?.let { pointStartMark: Long ->

            val accuradDb: AccuradDb? = AccuradDb.getInstance(applicationContext)
            accuradDb?.let { db: AccuradDb ->

                val serialNumber: String = connectedPrdInfo.about.device.serialNumberText()
                // With no selected device address, an empty string is used as the query key.
                val prdAddress: String = getSelectedPrdAddress() ?: ""
                eventsGradientMap.userInfo("user.info.key.serial.number", serialNumber)
                val endTime: Long = System.currentTimeMillis()
                // Restore no earlier than the graph data minimum and the start of today
                val startTime: Long = pointStartMark.coerceAtLeast(getGraphDataMinTimestamp(applicationContext)).coerceAtLeast(startOfTodayInMilliSeconds)

                // This formatter is only used to write the restore window to the debug log.
                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                writeDebugLog("HomeBuilder EventsGradientMapFragment onOkayToUseMap restoreAppGradientMapLocations start=${sdf.format(Date(startTime))}, end=${sdf.format(Date(endTime))}")

                db.getAppGradientMapLocations(prdAddress, serialNumber, startTime, endTime) { count: Int, listOfGradientLocations: List<AppGradientMapLocation> ->

                    if (eventsGradientMap.context == null) return@getAppGradientMapLocations

                    writeDebugLog("HomeBuilder EventsGradientMapFragment restored gradient map data count=$count")

                    gradientMapScope.launch {

                        val listOfEventsGradientMapPointInfo: MutableList<EventsGradientMapPointInfo> = mutableListOf()
                        for (gradientMapLocation: AppGradientMapLocation in listOfGradientLocations)
                            listOfEventsGradientMapPointInfo.add(gradientMapLocation.toEventsGradientMapPointInfo())

                        // Points are sorted by the numeric value of stringOrder, so that string
                        // must hold decimal digits; otherwise BigInteger throws.
                        val sortedListOfEventsGradientMapPointInfo: List<EventsGradientMapPointInfo> = listOfEventsGradientMapPointInfo.sortedBy { eventsGradientMapPointInfo: EventsGradientMapPointInfo -> BigInteger(stringOrder(eventsGradientMapPointInfo)) }

                        // The last entry has the highest order value and becomes the best
                        // location. An empty result leaves the best location unchanged.
                        sortedListOfEventsGradientMapPointInfo.lastOrNull()?.let { eventsGradientMapPointInfo: EventsGradientMapPointInfo ->
                            val location = Location("").apply {
                                latitude = eventsGradientMapPointInfo.coordinate.first.toDouble()
                                longitude = eventsGradientMapPointInfo.coordinate.second.toDouble()
                            }
                            eventsGradientMap.userInfo("user.info.key.best.location", location)
                        }

                        eventsGradientMap
                            .addListOfMapPointInfo(sortedListOfEventsGradientMapPointInfo)
                            .resetMap()
                            .userInfo("user.info.key.map.okay.to.use", true)
                            .userInfo("user.info.key.did.retrieve.from.db", true)

                        // The pending mark is cleared only once the rows have reached the map.
                        collectLocationStart = null
                    }
                }
            }
        }
    }
}
