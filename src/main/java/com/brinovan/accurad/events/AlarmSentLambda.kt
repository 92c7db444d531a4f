/*
 * Copies the stored alarm's sent flag onto the in-memory alarm, and treats a missing stored record
 * as not sent.
 */
package com.brinovan.accurad.events

import com.brinovan.accurad.database.entities.AppAlarm
import com.brinovan.accurad.models.Alarm

internal class AlarmSentLambda(val alarm: Alarm) : FindEventSent {
    override operator fun invoke(appAlarm: AppAlarm?) {
        alarm.isSent = if (appAlarm == null) false else appAlarm.isSent
    }
}
