/*
 * Continues the snapshot-send checks. If the dprt flag is false, it reports an error; otherwise it
 * checks the serial number's equipment registration and hands the answer to
 * SnapshotRegistrationCallback.
 */
package com.brinovan.accurad

import com.brinovan.accurad.richie.radresponder.isEquipmentRegistered

internal class SnapshotEquipmentCallback(
    private val errorCallback: (String) -> Unit,
    private val activity: MainActivity,
    private val result: SaveBackgroundAlarmResult
) : (Boolean) -> Unit {

    override fun invoke(dprtRegistered: Boolean) {
        if (!dprtRegistered) {
            // A false flag is reported with the cannot-fetch-active-events message.
            errorCallback(activity.getString(R.string.cannot_fetch_active_events))
            return
        }

        isEquipmentRegistered(
            result.serialNumber,
            SnapshotRegistrationCallback(errorCallback, activity, result)
        )
    }
}
