/*
 * Checks the prd registration answer, sending failures to the error callback. When the answer is
 * true, it fetches active events for the serial number and hands them to
 * SendSnapshotEventsHandler.
 */
package com.brinovan.accurad

import com.brinovan.accurad.richie.radresponder.fetchActiveEvents

internal class SnapshotRegistrationCallback(
    private val errorCallback: (String) -> Unit,
    private val activity: MainActivity,
    private val result: SaveBackgroundAlarmResult
) : (Boolean?) -> Unit {

    override fun invoke(prdRegistered: Boolean?) {
        // A null answer gets the cannot-fetch-active-events message, kept apart from an explicit
        // false, which gets the not-registered message.
        if (prdRegistered == null) {
            errorCallback(activity.getString(R.string.cannot_fetch_active_events))
            return
        }
        if (!prdRegistered) {
            errorCallback(activity.getString(R.string.prd_not_registered_in_radresponder))
            return
        }

        fetchActiveEvents(
            result.serialNumber,
            SendSnapshotEventsHandler(errorCallback, activity, result)
        )
    }
}
