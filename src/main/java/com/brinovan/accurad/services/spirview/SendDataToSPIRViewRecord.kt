/*
 * Turns the connected device's latest measurement and a GPS fix into one queued measurement
 * upload. The session's record index is read, increased and saved first. The user record and
 * measure values are then built with the old index and queued as a single SQL file under the
 * default session's name.
 */
package com.brinovan.accurad.services.spirview

import android.content.Context
import android.location.Location
import com.brinovan.accurad.database.entities.SPIRViewSessionData
import com.brinovan.accurad.raiden.models.datatransferobject.idSystem
import com.brinovan.accurad.raiden.models.datatransferobject.toPrdTimeZone
import com.brinovan.accurad.raiden.shared.PrdAllInfo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

internal suspend fun sendDataToSPIRViewRecord(
    prdAllInfo: PrdAllInfo, data: SPIRViewSessionData, context: Context, location: Location, defaultSession: SPIRViewSessionData
) {
    val systemId = prdAllInfo.about.device.idSystem()
    val timeZone = prdAllInfo.hmiParams.dateTime.timezone.toPrdTimeZone().timeZone
    val timestamp = prdAllInfo.sedPrd15KevMergedMeasurementBattery.sedPrd15Kev.measurement.dateTime.toDate(timeZone)
    // Used only for the log line below, rendered in UTC.
    val timestampFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    timestampFormat.timeZone = TimeZone.getTimeZone("UTC")
    val index = data.index
    // The index is used up and saved before either builder runs, so an early return below leaves a
    // gap in the numbering rather than reusing it.
    data.index += 1
    saveSession(context, data)
    log("sendDataToSPIRView location=(${location.latitude.formatLocation()},${location.longitude.formatLocation()}, alt=${location.altitude.toIntForQuery()}, bearing=${location.bearing.toIntForQuery()}, speed=${location.speed.toIntForQuery()}), timestamp=${timestampFormat.format(timestamp)}")
    val record = prdAllInfo.buildSPIRViewUsrRecord(context, index, data.start, timestamp, location) ?: return
    val measureValues = prdAllInfo.buildSPIRViewMeasureValues(timestamp) ?: return
    queueData(context, index, record + measureValues, "${PriorityDataType.Measurements.ordinal}_${systemId}_${Date().toFileTime()}.sql", defaultSession.name, timestamp)
}
