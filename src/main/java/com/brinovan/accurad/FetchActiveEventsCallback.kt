/*
 * Takes the result of fetching active events and lets the user pick one event in a
 * single-selection prompt. It then builds one field survey from the shared dose rate data and
 * sends it under the device serial number. A null or empty list goes to the error callback. After
 * a send, the completion and toast steps run on the UI scope. Hooks are called in order around the
 * send: fetch success, then will-send, then finished.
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
import com.brinovan.accurad.shared.uiScope
import java.text.SimpleDateFormat
import kotlinx.coroutines.launch

internal class FetchActiveEventsCallback(
    private val errorCallback: (String) -> Unit,
    private val activity: MainActivity,
    private val onSuccessfullyFetchActiveEvents: () -> Unit,
    private val data: RadResponderDataToBeShared,
    private val onWillSendFieldSurveys: () -> Unit,
    private val failureText: String,
    private val onFinished: () -> Unit,
    private val successfulText: String
) : (List<Event>?) -> Unit {

    override fun invoke(activeEvents: List<Event>?) {
        when {
            // A null list means the fetch failed, while an empty list means nothing to pick. Both
            // report through errorCallback and show no picker.
            activeEvents == null -> {
                val errorMessage = activity.getString(R.string.cannot_fetch_active_events)
                errorCallback(errorMessage)
            }
            activeEvents.isEmpty() -> {
                val errorMessage = activity.getString(R.string.no_active_events)
                errorCallback(errorMessage)
            }
            else -> {
                uiScope.launch {
                    onSuccessfullyFetchActiveEvents()
                    // Each item's id is its list index as a string, so the picked id maps straight
                    // back into activeEvents. The label joins the event id and name with an
                    // underscore, so id 7 named "Flood" becomes "7_Flood".
                    showMultipleSelectorPromptFragment(activity.supportFragmentManager)
                        ?.isSingleSelection(true)?.title(activity.getString(R.string.select_event))
                        ?.display(activeEvents.mapIndexed { index: Int, it: Event ->
                            MultipleSelectorPromptDisplayItem(
                                index.toString(),
                                "${it.id}_${it.name}"
                            )
                        })?.onWillTriggerPositiveAction {
                            // Only the first selected id is used. If nothing is selected or the id
                            // is not a number, no survey is built or sent, but the prompt is still
                            // dismissed below.
                            it.selectedIds().firstOrNull()?.toIntOrNull()?.let {
                                connectedPrdInfo.run {
                                    val event = activeEvents[it]
                                    // Collection times are written in UTC with minute precision,
                                    // for example "2021-03-04 15:30".
                                    val simpleDateFormat = SimpleDateFormat().apply {
                                        applyPattern("yyyy-MM-dd HH:mm")
                                        timeZone = PrdTimezone.Utc.timeZone
                                    }
                                    // When the connected device reports roentgen, the dose rate
                                    // goes through convertToRoentgen. Otherwise the stored value
                                    // is sent unchanged, and the unit label comes from the same
                                    // connected unit.
                                    val doseRate = if (this.unit == DoseMeasureUnit.ROENTGEN) {
                                        convertToRoentgen(data.doseRate)
                                    } else {
                                        data.doseRate
                                    }
                                    // A missing latitude or longitude is sent as 0.0.
                                    val singleFieldSurvey = FieldSurvey(
                                        eventId = event.id,
                                        collectionDateString = simpleDateFormat.format(data.beginDate),
                                        coordinate = Coordinate(data.latitude ?: 0.0, data.longitude ?: 0.0),
                                        radiationType = activity.getString(R.string.radresponder_radiation_type_gamma),
                                        radiationUnit = this.unit.toRadResponderUnit(activity.applicationContext),
                                        value = doseRate.toFloat(),
                                        comment = data.comment
                                    )
                                    onWillSendFieldSurveys()
                                    sendFieldSurveys(data.serialNumber, listOf(singleFieldSurvey)) { successfully ->
                                        if (successfully.not()) {
                                            // failureText goes to errorCallback on the send
                                            // callback's thread, before the UI-scope block runs.
                                            errorCallback(failureText)
                                        }
                                        uiScope.launch {
                                            // onFinished runs after both success and failure. The
                                            // toast is shown only on success.
                                            onFinished()
                                            if (successfully) {
                                                notifyOnShowCustomToast(activity, successfulText)
                                            }
                                        }
                                    }
                                }
                            }
                            // The prompt is dismissed as soon as the send is started, without
                            // waiting for its result.
                            it.dismiss()
                        }
                }
            }
        }
    }
}
