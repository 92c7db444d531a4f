/*
 * Attaches free-text notes to a stored alarm as an event comment and queues it for the default
 * session. It returns without queuing when the database, the alarm or the built comment is
 * missing. It reuses the session's current index without advancing it.
 */
package com.brinovan.accurad.services.spirview

import android.content.Context
import com.brinovan.accurad.database.entities.SPIRViewSessionData
import com.brinovan.accurad.models.connectedPrdInfo
import com.brinovan.accurad.raiden.models.datatransferobject.idSystem
import com.brinovan.accurad.raiden.models.datatransferobject.toPrdTimeZone

internal suspend fun sendEventNotesToSPIRViewSession(context: Context, eventId: String, notes: String, defaultSession: SPIRViewSessionData) {
    val prdInfo = connectedPrdInfo
    val systemId = prdInfo.about.device.idSystem()
    val timeZone = prdInfo.hmiParams.dateTime.timezone.toPrdTimeZone().timeZone
    val db = getDb(context) ?: return
    val alarm = db.getAppAlarmWithEventId(eventId) ?: return
    val comment = alarm.buildSPIRViewEventComment(notes) ?: return
    queueData(context, defaultSession.index, comment, "${PriorityDataType.CreateEvents.ordinal}_${systemId}_${alarm.eventId}_comment.sql", defaultSession.name, alarm.timestampEnd.toDate(timeZone))
}
