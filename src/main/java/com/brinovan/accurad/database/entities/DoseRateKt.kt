/*
 * Converts stored DoseRate readings into alarms, Android Location objects and gradient-map points
 * whose color index comes from the dose value. The list helpers run each reading, in order,
 * through the single-item converters.
 */
@file:JvmName("DoseRateKt")

package com.brinovan.accurad.database.entities

import android.location.Location
import com.brinovan.accurad.home.colorResourceIndexFor
import com.brinovan.accurad.models.Alarm
import com.brinovan.accurad.raiden.models.datatransferobject.DoseMeasureUnit
import com.brinovan.accurad.raphael.models.AlarmCategory

/**
 * Unit is always SIEVERT and category always LOW. A null id gives "null_doseRate". The alarm's
 * eventId is this reading's eventId, and prdName stays empty.
 */
fun DoseRate.toAlarm() = Alarm(
    id = "${this.id}_doseRate",
    eventId = this.eventId.toString(),
    groupId = this.groupId,
    prdName = "",
    category = AlarmCategory.LOW,
    doseValue = this.doseValue_uSv_h,
    unit = DoseMeasureUnit.SIEVERT.toString(),
    timestamp = this.timestampStart,
    timestampEnd = this.timestampEnd,
    latitude = this.latitude,
    longitude = this.longitude
)

/**
 * Only latitude and longitude are copied, so altitude, bearing, speed and accuracy are not carried
 * over, and the provider name is always AccuradDb.
 */
fun DoseRate.toLocation() = Location("AccuradDb").apply {
    latitude = this@toLocation.latitude
    longitude = this@toLocation.longitude
}

fun List<DoseRate>.toLocations() = map { it.toLocation() }

/**
 * The color index is computed from doseValue_uSv_h as a Float, while the serial number and index
 * come from the caller and not from the reading.
 */
fun DoseRate.toAppGradientMapLocation(serialNumber: String, index: Int) = AppGradientMapLocation(
    id = this.id,
    colorResourceIndex = this.doseValue_uSv_h.toFloat().colorResourceIndexFor(),
    addedOn = this.addedOn,
    drawingSessionId = this.drawingSessionId,
    prdSerialNumber = serialNumber,
    addedIndex = index,
    latitude = this.latitude,
    longitude = this.longitude
)

/**
 * Each point's addedIndex is its position in this list; for example, the third reading gets index
 * 2.
 */
fun List<DoseRate>.toAppGradientMapLocations(serialNumber: String) =
    mapIndexed { index, doseRate ->
        doseRate.toAppGradientMapLocation(
            serialNumber = serialNumber, index = index
        )
    }
