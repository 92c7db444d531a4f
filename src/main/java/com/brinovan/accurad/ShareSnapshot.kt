/*
 * Loads the stored alarm for the result's event and shares it with the chosen e-mails and phone
 * numbers.
 */
package com.brinovan.accurad

import com.brinovan.accurad.database.AccuradDb
import com.brinovan.accurad.database.entities.toAlarm
import com.brinovan.accurad.events.share

internal fun shareSnapshot(
    activity: MainActivity,
    result: SaveBackgroundAlarmResult,
    selectedReachbackEmails: List<String>,
    selectedReachbackPhoneNumbers: List<String>
) {
    // If the database instance or the alarm is null, nothing is shared and the toast callback
    // never runs.
    AccuradDb.getInstance(activity.applicationContext)?.getAppAlarmWithEventId(result.event.id.toString())?.let { appAlarmWithEventId ->
        share(
            activity.applicationContext,
            appAlarmWithEventId.toAlarm(),
            selectedReachbackEmails,
            selectedReachbackPhoneNumbers,
            emptyList(),
            "",
            SnapshotSentToastCallback(activity)
        )
    }
}
