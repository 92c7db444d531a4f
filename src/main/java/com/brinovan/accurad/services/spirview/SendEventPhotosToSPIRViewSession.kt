/*
 * Queues one photo record per file name for a stored alarm, in the default session at its current
 * index, without advancing that index. Nothing is queued if the database or alarm lookup fails.
 */
package com.brinovan.accurad.services.spirview

import android.content.Context
import com.brinovan.accurad.database.entities.SPIRViewSessionData
import com.brinovan.accurad.models.connectedPrdInfo
import com.brinovan.accurad.raiden.models.datatransferobject.idSystem
import com.brinovan.accurad.raiden.models.datatransferobject.toPrdTimeZone

internal suspend fun sendEventPhotosToSPIRViewSession(context: Context, eventId: String, filenames: List<String>, defaultSession: SPIRViewSessionData) {
    val prdInfo = connectedPrdInfo
    val systemId = prdInfo.about.device.idSystem()
    val timeZone = prdInfo.hmiParams.dateTime.timezone.toPrdTimeZone().timeZone
    val db = getDb(context) ?: return
    val alarm = db.getAppAlarmWithEventId(eventId) ?: return
    filenames.forEach {
        log("sendEventPhotosToSPIRView $it")
        // Queuing happens only inside the callback that the builder invokes, and every photo of
        // the event is given the same _photo.sql file name.
        alarm.buildSPIRViewEventPhoto(context, it) { record ->
            queueData(context, defaultSession.index, record, "${PriorityDataType.CreateEvents.ordinal}_${systemId}_${alarm.eventId}_photo.sql", defaultSession.name, alarm.timestampEnd.toDate(timeZone))
        }
    }
}
