/*
 * Handles the answer to a token request made before sending data. If there is no connection, it
 * reports an error. Otherwise it asks whether the serial number is registered: a null answer
 * (lookup failed) and false (not registered) each report their own message. Only true goes on to
 * fetchActiveEvents. That call gets a FetchActiveEventsCallback carrying every handler and text,
 * and the further success steps belong to that callback. This class reports failures only through
 * errorCallback.
 */
package com.brinovan.accurad

import com.brinovan.accurad.richie.radresponder.fetchActiveEvents
import com.brinovan.accurad.richie.radresponder.isEquipmentRegistered

internal class SendToRadResponderEquipmentCallback(
    private val errorCallback: (message: String) -> Unit,
    private val activity: MainActivity,
    private val data: RadResponderDataToBeShared,
    private val onSuccessfullyFetchActiveEvents: () -> Unit,
    private val onWillSendFieldSurveys: () -> Unit,
    private val failureText: String,
    private val onFinished: () -> Unit,
    private val successfulText: String
) : (Boolean) -> Unit {
    override fun invoke(isConnected: Boolean) {
        if (!isConnected) {
            errorCallback(
                activity.getString(R.string.cannot_fetch_active_events)
            )
            return
        }
        isEquipmentRegistered(data.serialNumber) {

            // null means the registration lookup itself failed
            if (it == null) {
                errorCallback(activity.getString(R.string.cannot_fetch_active_events))
                return@isEquipmentRegistered
            }

            // False here means the lookup worked but the serial number is not registered, which
            // gets a different message from a failed lookup.
            if (!it) {
                activity.getString(R.string.prd_not_registered_in_radresponder).let(errorCallback)
                return@isEquipmentRegistered
            }

            fetchActiveEvents(
                data.serialNumber,
                FetchActiveEventsCallback(
                    errorCallback,
                    activity,
                    onSuccessfullyFetchActiveEvents,
                    data,
                    onWillSendFieldSurveys,
                    failureText,
                    onFinished,
                    successfulText
                )
            )
        }
    }
}
