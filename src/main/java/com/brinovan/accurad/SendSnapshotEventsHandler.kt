/*
 * Turns a fetched list of events into a RadResponder field survey for a saved background snapshot.
 * A null or empty list ends with an error message and no prompt. Otherwise a single-selection
 * prompt lists the events, and the chosen one is combined with the result's date, position and
 * dose rate into one FieldSurvey, sent under the result's serial number. The send-snapshot button
 * is updated through notifyOnUpdateSendSnapshotButton before the prompt, while sending, and after
 * the send completes.
 */
package com.brinovan.accurad

import com.brinovan.accurad.models.connectedPrdInfo
import com.brinovan.accurad.raiden.models.datatransferobject.DoseMeasureUnit
import com.brinovan.accurad.raiden.models.datatransferobject.PrdTimezone
import com.brinovan.accurad.raiden.models.datatransferobject.convertToRoentgen
import com.brinovan.accurad.raphael.settings.MultipleSelectorPromptDisplayItem
import com.brinovan.accurad.raphael.settings.showMultipleSelectorPromptFragment
import com.brinovan.accurad.richie.radresponder.models.Coordinate
import com.brinovan.accurad.richie.radresponder.models.Event
import com.brinovan.accurad.richie.radresponder.models.FieldSurvey
import com.brinovan.accurad.richie.radresponder.sendFieldSurveys
import com.brinovan.accurad.services.radresponder.toRadResponderUnit
import com.brinovan.accurad.shared.notifyOnShowCustomToast
import com.brinovan.accurad.shared.notifyOnUpdateSendSnapshotButton
import com.brinovan.accurad.shared.uiScope
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Acts as the completion function for an event fetch; errorCallback gets a ready, localized
 * message for each failure case.
 */
internal class SendSnapshotEventsHandler(
    private val errorCallback: (message: String) -> Unit,
    private val activity: MainActivity,
    private val result: SaveBackgroundAlarmResult
): (List<Event>?) -> Unit {
    override fun invoke(events: List<Event>?) {
        // A null list is reported with the cannot-fetch message, kept apart from the
        // no-active-events case below.
        if (events == null) {
            val message = activity.getString(R.string.cannot_fetch_active_events)

            errorCallback(message)

            return
        }

        if (events.isEmpty()) {
            val message = activity.getString(R.string.no_active_events)

            errorCallback(message)

            return
        }

        // The rest runs on uiScope because it updates the button and shows a fragment.
        uiScope.launch {
            val string = activity.getString(R.string.send_snapshot)
            notifyOnUpdateSendSnapshotButton(
                activity,
                true,
                string,
                false
            )

            // If no fragment is returned, the safe-call chain is skipped and no event is offered.
            val mspfc = showMultipleSelectorPromptFragment(activity.supportFragmentManager)
            // Item ids are list indexes as strings, and titles join event id and name, e.g. id 7
            // and name "Flood" give "7_Flood".
            mspfc?.isSingleSelection(true)
                ?.title(activity.getString(R.string.select_event))
                ?.display(
                    events
                        .mapIndexed { index, event ->
                            MultipleSelectorPromptDisplayItem(
                                id = index.toString(),
                                titleText = listOf(event.id.toString(), event.name).joinToString("_")
                            )
                        }
                )
                ?.onWillTriggerPositiveAction {
                    // Maps the selected index string back to an Int, so choosing the second item
                    // gives "1" and then events[1]; no selection or a non-numeric id yields null
                    // and nothing is sent.
                    val id = it.selectedIds().firstOrNull()?.toIntOrNull()

                    if (id != null) {
                        val connectedPrdInfo = connectedPrdInfo
                        val event = events[id]
                        // Dates are written in UTC at minute precision; Locale.US keeps the digits
                        // independent of the device locale.
                        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
                        dateFormat.timeZone = PrdTimezone.Utc.timeZone

                        // When the connected device uses ROENTGEN, the rate goes through
                        // convertToRoentgen; any other unit passes the stored value unchanged.
                        val doseRate = if (connectedPrdInfo.unit == DoseMeasureUnit.ROENTGEN)
                            convertToRoentgen(result.doseRate) else result.doseRate

                        // A missing latitude or longitude is sent as 0.0.
                        val fieldSurvey = FieldSurvey(
                            event.id,
                            dateFormat.format(result.beginDate),
                            Coordinate(
                                result.latitude ?: 0.0,
                                result.longitude ?: 0.0
                            ),
                            activity.getString(R.string.radresponder_radiation_type_gamma),
                            connectedPrdInfo.unit.toRadResponderUnit(activity.applicationContext),
                            doseRate.toFloat(),
                            activity.getString(R.string.radresponder_snapshot_background)
                        )

                        // Before the request, the button gets the sending text with the flag
                        // values reversed from the prompt state.
                        val message = activity.getString(R.string.sending_to_rad_responder)
                        notifyOnUpdateSendSnapshotButton(
                            activity,
                            false,
                            message,
                            true
                        )

                        // A failure reports its message here; the button is restored either way,
                        // and the toast appears only on success.
                        sendFieldSurveys(result.serialNumber, listOf(fieldSurvey)) { success ->
                            if (!success) {
                                val message = activity.getString(R.string.sending_snapshot_to_rad_responder_has_failed)

                                errorCallback(message)
                            }

                            // The button and toast updates are launched on uiScope rather than run
                            // directly inside the send callback.
                            uiScope.launch {
                                val string = activity.getString(R.string.send_snapshot)
                                notifyOnUpdateSendSnapshotButton(
                                    activity,
                                    true,
                                    string,
                                    false
                                )

                                if (success) {
                                    val message = activity.getString(R.string.snapshot_sent_successfully)

                                    notifyOnShowCustomToast(activity, message)
                                }
                            }
                        }
                    }

                    // The prompt is dismissed whether or not a valid item was chosen, while any
                    // send carries on after it closes.
                    it.dismiss()
                }
        }
    }
}
