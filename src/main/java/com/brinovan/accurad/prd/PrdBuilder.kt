/*
 * Builds the alarm-history and dose-history screens for the connected PRD and loads their data.
 * Each create function makes a fragment whose onLoaded hook shows a progress view and starts a
 * query. The query fetches the N42 report header, then all events or doses, and reports progress
 * in the 10 to 90 range as partial results arrive, then 100 just before completion. Partial
 * conversions run inside the fetch progress callback. The final conversion runs on the
 * single-thread queryScope, and every result is posted back to a Handler made on the thread that
 * started the query. The extension functions turn raw event and dose records into display items,
 * formatting dose units, durations and dates.
 */
package com.brinovan.accurad.prd

import android.content.Context
import android.os.Handler
import com.brinovan.accurad.R
import com.brinovan.accurad.models.connectedPrdInfo
import com.brinovan.accurad.raiden.bluetooth.coroutine.fetchAllDoses
import com.brinovan.accurad.raiden.bluetooth.coroutine.fetchAllEvents
import com.brinovan.accurad.raiden.bluetooth.coroutine.fetchN42ReportHeaderData
import com.brinovan.accurad.raiden.models.datatransferobject.DoseLogData
import com.brinovan.accurad.raiden.models.datatransferobject.DoseMeasureUnit
import com.brinovan.accurad.raiden.models.datatransferobject.EventDescriptionLite
import com.brinovan.accurad.raiden.models.datatransferobject.N42ReportHeaderData
import com.brinovan.accurad.raiden.models.datatransferobject.convertMicroRemToMilliRem
import com.brinovan.accurad.raiden.models.datatransferobject.convertMicroSvToMicroRem
import com.brinovan.accurad.raiden.models.datatransferobject.convertMicroSvToMilliSv
import com.brinovan.accurad.raiden.models.datatransferobject.prdTimezoneWithUtc
import com.brinovan.accurad.raiden.models.datatransferobject.toPrdTimeZone
import com.brinovan.accurad.raphael.models.AlarmHistoryCategory
import com.brinovan.accurad.raphael.models.AlarmHistoryDisplayItem
import com.brinovan.accurad.raphael.models.DoseHistoryDisplayItem
import com.brinovan.accurad.raphael.prd.AlarmHistoryFragment
import com.brinovan.accurad.raphael.prd.DoseHistoryFragment
import com.brinovan.accurad.raphael.settings.DateTimeSettingsFormatter
import com.brinovan.accurad.settings.dateFormats
import com.brinovan.accurad.settings.dateTimeSettingsFormatter
import com.brinovan.accurad.settings.roundToNearestDecimal
import com.brinovan.accurad.settings.timeFormats
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

internal fun createPrdPeripheralsContainerFragment() = PrdPeripheralsContainerFragment.newInstance()

internal fun createNfcPendingPrdContainerFragment() = NfcPendingPrdContainerFragment.newInstance()

/**
 * Returns a new alarm history fragment whose data load starts only when the fragment reports it is
 * loaded. The optional callback receives the same integer progress that is shown as percentage
 * text.
 */
internal fun createAlarmHistoryFragment(fetchProgressCallback : ((Int) -> Unit)? = null) =
        AlarmHistoryFragment.newInstance()
                .onLoaded {
                    // A null context means the fragment is not attached, so no loading view is
                    // shown and no query starts.
                    val context = it.context ?: return@onLoaded

                    it.showLoadingView()
                            .showProgressView()
                            .updateProgress("0%")

                    // Progress updates reach the fragment only through this weak reference, so
                    // they are skipped once get() returns null.
                    val weakView = WeakReference(it)

                    // The cancel check turns true as soon as the fragment is no longer added,
                    // which lets the event fetch stop early. The Handler returned by the query is
                    // handed to queryHandler.
                    it queryHandler queryAlarmHistoryData(context,
                            { !it.isAdded },
                            { progress, _ ->
                                weakView.get()?.updateProgress("$progress%")
                                // The external callback sees the scaled values first, from 10 to
                                // 90, and then 100 after a successful load.
                                fetchProgressCallback?.invoke(progress)
                            },
                            AlarmHistoryResultHandler(weakView))
                }

/**
 * Reads date and time settings and the latest measurement from connectedPrdInfo when the fragment
 * is built. The same formatter and format strings go to both the fragment and the dose query, so
 * list items and the screen use matching formats.
 */
internal fun createDoseHistoryFragment(context: Context, fetchProgressCallback: ((Int) -> Unit)? = null) =
        connectedPrdInfo.let { prdInfo ->
            val dateFormatList = dateFormats(context)
            val timeFormatList = timeFormats(context)
            val dateFormat = prdInfo.hmiParams.dateTime.dateFormat.toInt()
            val timeFormat = prdInfo.hmiParams.dateTime.timeFormat.toInt()

            // An index from the PRD outside the list falls back to the first entry. For example, a
            // date format of 5 with three entries gives dateFormatList[0].
            val dateFormatText = if(dateFormat in 0 until dateFormatList.size) dateFormatList[dateFormat] else dateFormatList.first()
            val timeFormatText = if(timeFormat in 0 until timeFormatList.size) timeFormatList[timeFormat] else timeFormatList.first()
            val formatter = dateTimeSettingsFormatter()

            DoseHistoryFragment.newInstance(formatter, dateFormatText, timeFormatText)
                    .onLoaded {
                        val context = it.context ?: return@onLoaded

                        // The PRD's own timezone setting is used here, while the dose filter later
                        // builds each begin date with a timezone from the device offset.
                        val givenTimezone = prdInfo.hmiParams.dateTime.timezone.toPrdTimeZone().timeZone
                        // maxRecentDate is the time of the latest 15 keV measurement; doses
                        // beginning after it are left out of the history.
                        val maxRecentDate = prdInfo.sedPrd15KevMergedMeasurementBattery.sedPrd15Kev.measurement.dateTime.toDate(givenTimezone)

                        it.showLoadingView()
                                .showProgressView()
                                .updateProgress("0%")

                        val weakView = WeakReference(it)

                        it queryHandler queryDoses(context, maxRecentDate, formatter, dateFormatText, timeFormatText,
                                { !it.isAdded },
                                { progress, _ ->
                                    weakView.get()?.updateProgress("$progress%")
                                    fetchProgressCallback?.invoke(progress)
                                },
                                DoseHistoryResultHandler(weakView))
                    }
        }

/**
 * Final conversions for both queries run on this one named thread, so they never run at the same
 * time as each other.
 */
private val queryDispatcher = newSingleThreadContext("com.brinovan.accurad.prd.query.dispatcher")
/**
 * queryScope's Job is never cancelled in this file, so a launched conversion runs to its end even
 * after the screen is gone.
 */
internal val queryScope = CoroutineScope(Job() + queryDispatcher)

/**
 * Completion receives the header, the raw events and their display items, or null when the header
 * or the events could not be fetched.
 */
internal typealias AlarmHistoryLoadCallbackType = (Triple<N42ReportHeaderData, List<EventDescriptionLite>, List<AlarmHistoryDisplayItem>>?) -> Unit
/**
 * Same payload as the load callback, prefixed by a progress percentage.
 */
internal typealias AlarmHistoryReadNotificationType = (Int, Triple<N42ReportHeaderData, List<EventDescriptionLite>, List<AlarmHistoryDisplayItem>>?) -> Unit

internal const val ALARM_HISTORY_USER_INFO_HEADER_DATA = "alarm.history.user.info.header.data"
internal const val ALARM_HISTORY_USER_INFO_EVENTS = "alarm.history.user.info.events"

/**
 * Returns the Handler it creates, and every completion or progress call is posted to that
 * Handler's thread. This means the caller's thread must have a Looper.
 */
private fun queryAlarmHistoryData(context: Context,
                                  shouldCancel: () -> Boolean = { false },
                                  onProgressAndLoadedSoFar: ((Int, Triple<N42ReportHeaderData, List<EventDescriptionLite>, List<AlarmHistoryDisplayItem>>) -> Unit)? = null,
                                  completion: (Triple<N42ReportHeaderData, List<EventDescriptionLite>, List<AlarmHistoryDisplayItem>>?) -> Unit) =
        Handler().apply {
            // When the header fetch yields null, only completion(null) is posted; no progress is
            // reported and no events are fetched.
            fetchN42ReportHeaderData {
                it ?: run {
                    post { completion(null) }
                    return@fetchN42ReportHeaderData
                }

                // Fetch progress 0 to 100 is squeezed into 10 to 90; for example, progress 50
                // gives 10 + 50 * 80 / 100 = 50.
                val fetchPartialProgress = 10..90
                val callbackInterval = 10
                // partialProgress and done are shared by the progress and completion callbacks.
                // Because partialProgress starts at 0, the first report fires at progress 0
                // (scaled 10). The next report needs scaled 20: progress 13 gives 10 + 1040 / 100
                // = 20, while progress 12 gives only 19.
                var partialProgress = 0
                var done = false

                fetchAllEvents(context,
                        { (progress, events) ->
                            // Maps the fetch progress into fetchPartialProgress and reports it every callbackInterval percent.
                            val scaledProgress = fetchPartialProgress.first +
                                    progress * (fetchPartialProgress.last - fetchPartialProgress.first) / 100
                            // done drops progress callbacks that arrive after completion. Each
                            // report converts every event loaded so far and is posted to the
                            // handler's thread, as it updates the screen.
                            if (!done && scaledProgress >= partialProgress + callbackInterval) {
                                // The threshold moves to the value just reported, so skipped
                                // percentages never trigger a later report on their own.
                                partialProgress = scaledProgress
                                // The whole list loaded so far is converted again on each report,
                                // so the cost grows with the number of events.
                                val loaded = Triple(it, events, events.toAlarmHistoryDisplayItems(it, context))
                                post { onProgressAndLoadedSoFar?.invoke(scaledProgress, loaded) }
                            }
                        },
                        shouldCancel,
                        { events ->
                            done = true
                            // Conversion of the complete list is moved to the query thread before
                            // the result is posted back.
                            queryScope.launch {
                                val result = events?.let { loaded ->
                                    Triple(it, loaded, loaded.toAlarmHistoryDisplayItems(it, context))
                                }
                                post {
                                    // A null event list skips the 100 report, so the screen sees
                                    // only completion(null).
                                    result?.let { loaded -> onProgressAndLoadedSoFar?.invoke(100, loaded) }
                                    completion(result)
                                }
                            }
                        })
            }
        }

internal typealias DoseLoadCallbackType = (Triple<N42ReportHeaderData, List<DoseLogData>, List<DoseHistoryDisplayItem>>?) -> Unit
internal typealias DoseReadNotificationType = (Int, Triple<N42ReportHeaderData, List<DoseLogData>, List<DoseHistoryDisplayItem>>?) -> Unit

internal const val DOSE_HISTORY_USER_INFO_HEADER_DATA = "dose.history.user.info.header.data"
internal const val DOSE_HISTORY_USER_INFO_LIST_OF_DOSE_LOG_DATA = "dose.history.user.info.list.of.dose.log.data"

/**
 * Works like the alarm query, but the doses are first reduced to those that began no later than
 * maxDate. The date and time format strings are passed through to each dose's display item.
 */
private fun queryDoses(context: Context, maxDate: Date,
                       dateTimeFormatter: DateTimeSettingsFormatter,
                       dateFormat: String, timeFormat: String,
                       shouldCancel: () -> Boolean = { false },
                       onProgressAndLoadedSoFar: ((Int, Triple<N42ReportHeaderData, List<DoseLogData>, List<DoseHistoryDisplayItem>>) -> Unit)? = null,
                       completion: (Triple<N42ReportHeaderData, List<DoseLogData>, List<DoseHistoryDisplayItem>>?) -> Unit) =
        Handler().apply {
            fetchN42ReportHeaderData {
                it ?: run {
                    post { completion(null) }
                    return@fetchN42ReportHeaderData
                }

                val fetchPartialProgress = 10..90
                val callbackInterval = 10
                var partialProgress = 0
                var done = false

                // The progress and completion callbacks here share partialProgress and done in the
                // same way as in the alarm query.
                fetchAllDoses(context,
                        { (progress, doses) ->
                            // Maps the fetch progress into fetchPartialProgress and reports it every callbackInterval percent.
                            val scaledProgress = fetchPartialProgress.first +
                                    progress * (fetchPartialProgress.last - fetchPartialProgress.first) / 100
                            if (!done && scaledProgress >= partialProgress + callbackInterval) {
                                partialProgress = scaledProgress
                                // Begin times are turned into dates with a timezone made from the
                                // device's raw offset, which leaves out daylight saving time.
                                val dateLoc = prdTimezoneWithUtc(Calendar.getInstance().timeZone.rawOffset).timeZone
                                // The check is inclusive: a dose beginning exactly at maxDate is
                                // kept, and only later ones are dropped.
                                val recentDoses = doses.filter { dose -> !dose.begin.toDate(dateLoc).after(maxDate) }
                                val loaded = Triple(it, recentDoses,
                                        recentDoses.toDoseHistoryDisplayItems(it, context, dateTimeFormatter, dateFormat, timeFormat))
                                post { onProgressAndLoadedSoFar?.invoke(scaledProgress, loaded) }
                            }
                        },
                        shouldCancel,
                        { doses ->
                            done = true
                            queryScope.launch {
                                // The filter is applied again to the complete list, so the final
                                // result follows the same rule as the partial ones.
                                val dateLoc = prdTimezoneWithUtc(Calendar.getInstance().timeZone.rawOffset).timeZone
                                val result = doses?.let { loaded ->
                                    val recentDoses = loaded.filter { dose -> !dose.begin.toDate(dateLoc).after(maxDate) }
                                    Triple(it, recentDoses,
                                            recentDoses.toDoseHistoryDisplayItems(it, context, dateTimeFormatter, dateFormat, timeFormat))
                                }
                                // As in the alarm query, a final 100 progress report (which
                                // enables Export) comes before completion when doses were loaded.
                                post {
                                    result?.let { loaded -> onProgressAndLoadedSoFar?.invoke(100, loaded) }
                                    completion(result)
                                }
                            }
                        })
            }
        }

/**
 * Builds one alarm row from an event. The dose-rate and dose texts come from the absolute values
 * of the recorded microsievert figures. Type 1 to 5 selects the label, the icon and the category,
 * and any other type gives an empty label, icon 0 and the DOSE_RATE category. The duration text is
 * built from the end minus begin time, and the start text is formatted with the header's date and
 * time format codes.
 */
fun EventDescriptionLite.toAlarmHistoryDisplayItem(unitOfMeasure: DoseMeasureUnit,
                                                   timeFormat: Byte, dateFormat: Byte, context: Context) =
        let {
            // abs strips any sign, so a negative recorded rate is shown as a positive value.
            val minDoseRateText = alarmHistoryDoseRateText(abs(it.min_DoseRate_uSv_h.toFloat()), unitOfMeasure, context)
            val maxDoseRateText = alarmHistoryDoseRateText(abs(it.max_DoseRate_uSv_h.toFloat()), unitOfMeasure, context)
            val meanDoseRateText = alarmHistoryDoseRateText(abs(it.mean_DoseRate_uSv_h.toFloat()), unitOfMeasure, context)
            val typeText = when(it.type){
                1 -> context.getString(R.string.n42_low_alarm)
                2 -> context.getString(R.string.n42_high_alarm)
                3 -> context.getString(R.string.n42_danger_alarm)
                4 -> context.getString(R.string.n42_dose_alarm)
                5 -> context.getString(R.string.n42_dose_danger)
                else -> ""
            }
            val doseText = alarmHistoryDoseText(abs(it.integrated_Dose_uSv.toFloat()), unitOfMeasure, context)
            val typeIconResource = when(it.type){
                1 -> R.drawable.event_low
                2 -> R.drawable.event_alarm
                3 -> R.drawable.event_danger
                4 -> R.drawable.event_alarm
                5 -> R.drawable.event_danger
                else -> 0
            }

            // Types 1 to 3 are dose-rate alarms and 4 to 5 are dose alarms, which matches
            // isDoseRateAlarm and isDoseAlarm.
            var category: AlarmHistoryCategory

            when(it.type){
                1 -> category = AlarmHistoryCategory.DOSE_RATE
                2 -> category = AlarmHistoryCategory.DOSE_RATE
                3 -> category = AlarmHistoryCategory.DOSE_RATE
                4 -> category = AlarmHistoryCategory.DOSE
                5 -> category = AlarmHistoryCategory.DOSE
                else -> category = AlarmHistoryCategory.DOSE_RATE
            }

            val hourMs = 3600000L
            val minMs = 60000L
            val secMs = 1000L
            val maxSec = 60L
            val maxHours = 24L
            val daysOfYear = 365L

            // Both begin and end use the same timezone, so their difference does not depend on the
            // offset chosen.
            val dateLoc = prdTimezoneWithUtc(Calendar.getInstance().timeZone.rawOffset).timeZone

            // timeDiff is end minus begin, and startText shows the begin time.
            val endDateTimezone = it.end.toDate(dateLoc)
            val startDateTimezone = it.begin.toDate(dateLoc)

            val timeDiff = endDateTimezone.time - startDateTimezone.time
            // Each unit is the remainder after the next larger one. For example, 90061000 ms gives
            // 1 second, 1501 % 60 = 1 minute, 25 % 24 = 1 hour and 1 day. Days wrap at 365, so 366
            // days shows as 1.
            val diffSecond = (timeDiff / secMs) % maxSec
            val diffMinute = (timeDiff / (minMs)) % maxSec
            val diffHour = (timeDiff / (hourMs)) % maxHours
            val diffDay = (timeDiff / (hourMs * maxHours)) % daysOfYear

            // Counts above 1 use the plural string and a count of 1 uses the singular. Every part
            // ends in a space.
            val duration = if(diffDay > 1) "$diffDay ${context.getString(R.string.days)} "
            else if (diffDay > 0) "$diffDay ${context.getString(R.string.day)} "
            else ""

            // Once a day count is shown, zero hours are still written, using the singular string,
            // as in "1 day 0 hour".
            val durationWithHours = if (diffHour > 1) "$duration$diffHour ${context.getString(R.string.hours)} "
            else if (diffHour > 0 || diffDay > 0) "$duration$diffHour ${context.getString(R.string.hour)} "
            else duration

            // Zero minutes are likewise written when days are shown, but not when only hours are.
            val durationWithMinutes = if (diffMinute > 1) "$durationWithHours$diffMinute ${context.getString(R.string.minutes)} "
            else if (diffMinute > 0 || diffDay > 0) "$durationWithHours$diffMinute ${context.getString(R.string.minute)} "
            else durationWithHours

            // A zero seconds remainder is shown as one second.
            var durationText = if (diffSecond == 0L) "${durationWithMinutes}1 ${context.getString(R.string.second)} "
            else if (diffSecond > 1L) "$durationWithMinutes$diffSecond ${context.getString(R.string.seconds)} "
            else if (diffSecond > 0L) "$durationWithMinutes$diffSecond ${context.getString(R.string.second)} "
            else durationWithMinutes

            val dateFormatList = dateFormats(context)

            // Upper-case D and Y are lowered because SimpleDateFormat reads them as day of year
            // and week year. An index out of range falls back to dd/MM/yyyy.
            val dateFormatText = if (dateFormat.toInt() in 0 until dateFormatList.size)
                dateFormatList[dateFormat.toInt()].replace("D", "d").replace("Y", "y") else "dd/MM/yyyy"
            // Time format code 1 selects a 12-hour clock with an AM/PM marker; any other value
            // selects 24-hour time.
            val timeFormatText = if (timeFormat.toInt() == 1)
                "h:mm:ss a" else "HH:mm:ss"

            val startText = SimpleDateFormat("$dateFormatText $timeFormatText", Locale.getDefault()).format(startDateTimezone).toString()

            val idText = it.id.toString()

            // An end time earlier than the begin time replaces the whole duration text with the
            // ongoing string.
            if (timeDiff < 0) durationText = context.getString(R.string.ongoing)

            AlarmHistoryDisplayItem(idText, startText, durationText, minDoseRateText, maxDoseRateText, meanDoseRateText, doseText, typeText, typeIconResource, category = category)
        }

/**
 * Builds one dose row: the texts for maximum dose rate and integrated dose, a duration built by
 * the same rules as alarm rows, a date and time text taken from the end time, and the integrated
 * dose as a number in the chosen unit.
 */
fun DoseLogData.toDoseHistoryDisplayItem(unitOfMeasure: DoseMeasureUnit,
                                         context: Context,
                                         dateTimeFormatter: DateTimeSettingsFormatter,
                                         dateFormat: String, timeFormat: String) =
        let {
            // The absolute value is used for display, while integratedDoseInUnit below keeps the
            // sign.
            val maxDoseRateText = alarmHistoryDoseRateText(abs(it.maxDoseRate), unitOfMeasure, context)
            val doseText = alarmHistoryDoseText(abs(it.integratedDose), unitOfMeasure, context)

            val hourMs = 3600000L
            val minMs = 60000L
            val secMs = 1000L
            val maxSec = 60L
            val maxHours = 24L
            val daysOfYear = 365L

            val currentDateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US)
            val dateLoc = prdTimezoneWithUtc(Calendar.getInstance().timeZone.rawOffset).timeZone

            val endDateTimezone = it.end.toDate(dateLoc)
            val startDateTimezone = it.begin.toDate(dateLoc)

            val timeDiff = endDateTimezone.time - startDateTimezone.time
            val diffSecond = (timeDiff / secMs) % maxSec
            val diffMinute = (timeDiff / (minMs)) % maxSec
            val diffHour = (timeDiff/ (hourMs)) % maxHours
            val diffDay = (timeDiff / (hourMs * maxHours)) % daysOfYear

            val duration = if(diffDay > 1) "$diffDay ${context.getString(R.string.days)} "
            else if (diffDay > 0) "$diffDay ${context.getString(R.string.day)} "
            else ""

            val durationWithHours = if (diffHour > 1) "$duration$diffHour ${context.getString(R.string.hours)} "
            else if (diffHour > 0 || diffDay > 0) "$duration$diffHour ${context.getString(R.string.hour)} "
            else duration

            val durationWithMinutes = if (diffMinute > 1) "$durationWithHours$diffMinute ${context.getString(R.string.minutes)} "
            else if (diffMinute > 0 || diffDay > 0) "$durationWithHours$diffMinute ${context.getString(R.string.minute)} "
            else durationWithHours

            // A zero seconds remainder is shown as one second.
            val durationText = if (diffSecond == 0L) "${durationWithMinutes}1 ${context.getString(R.string.second)} "
            else if (diffSecond > 1L) "$durationWithMinutes$diffSecond ${context.getString(R.string.seconds)} "
            else if (diffSecond > 0L) "$durationWithMinutes$diffSecond ${context.getString(R.string.second)} "
            else durationWithMinutes

            val currentDateString = currentDateFormat.format(startDateTimezone)

            // The shown date is the dose's end, not its begin, and is formatted with the format
            // strings picked in createDoseHistoryFragment.
            val dateText = "${dateTimeFormatter.toDateText(context, endDateTimezone, dateFormat, dateLoc)} " +
                    dateTimeFormatter.toTimeText(context, endDateTimezone, timeFormat)

            // For ROENTGEN, the microsievert dose is converted to microrem; for SIEVERT, it is
            // passed through unchanged.
            val integratedDoseInUnit = when(unitOfMeasure) {
                DoseMeasureUnit.SIEVERT -> integratedDose
                DoseMeasureUnit.ROENTGEN -> convertMicroSvToMicroRem(integratedDose)
            }
            // The id is read as an unsigned 32-bit value, so an id whose Int form is -1 is shown
            // as 4294967295.
            val idText = Integer.toUnsignedString(it.id.toInt())
            DoseHistoryDisplayItem(idText, dateText, maxDoseRateText, doseText, durationText, integratedDoseInUnit,
                    endDateTimezone, startDateTimezone, endDateTimezone)
        }

/**
 * Keeps only types 1 to 5 and converts each event using the header's unit and format codes.
 * Backgrounds alternate by position after filtering: even indexes get background 1 and odd ones
 * background 2, so dropped events leave no gaps in the stripes.
 */
internal fun List<EventDescriptionLite>.toAlarmHistoryDisplayItems(headerData: N42ReportHeaderData, context: Context) =
        filter { it.isDoseRateAlarm() || it.isDoseAlarm() }.map {
            it.toAlarmHistoryDisplayItem(headerData.unitOfMeasure, headerData.timeFormat, headerData.dateFormat, context)
        }.mapIndexed { index, view ->
            view.copy(backgroundResource = if(index % 2 == 0) R.drawable.alarm_history_card_content_view_background_1
            else R.drawable.alarm_history_card_content_view_background_2)
        }

/**
 * Converts every dose with no filtering; the filtering by date takes place in queryDoses before
 * this is called.
 */
internal fun List<DoseLogData>.toDoseHistoryDisplayItems(headerData: N42ReportHeaderData, context: Context,
                                                        dateTimeFormatter: DateTimeSettingsFormatter,
                                                        dateFormat: String, timeFormat: String) =
        map {
            it.toDoseHistoryDisplayItem(headerData.unitOfMeasure, context, dateTimeFormatter, dateFormat, timeFormat)
        }

// Extensions.
internal fun EventDescriptionLite.isDoseRateAlarm() = type == 1 || type == 2 || type == 3

/**
 * Types 4 and 5 are the two dose alarm types; any event of another type outside 1 to 3 is dropped
 * by toAlarmHistoryDisplayItems.
 */
internal fun EventDescriptionLite.isDoseAlarm() = type == 4 || type == 5

/**
 * The input is a rate in microsieverts per hour. Sievert output keeps three decimals; roentgen
 * output is converted to microrem per hour and rounded with the default precision. Empty parts are
 * dropped before joining with a space, so an empty unit string leaves no trailing space.
 */
fun alarmHistoryDoseRateText(value: Float, unitOfMeasure: DoseMeasureUnit, context: Context) =
        when(unitOfMeasure) {
            DoseMeasureUnit.SIEVERT -> listOf(value.roundToNearestDecimal(3),
                    context.getString(R.string.micro_sv_per_h)).filter { it.isNotEmpty() }.joinToString(" ")
            DoseMeasureUnit.ROENTGEN -> listOf(convertMicroSvToMicroRem(value).roundToNearestDecimal(),
                    context.getString(R.string.micro_rem_per_h)).filter { it.isNotEmpty() }.joinToString(" ")
        }

private fun alarmHistoryDoseText(value: Float, unitOfMeasure: DoseMeasureUnit, context: Context) =
        when(unitOfMeasure) {
            // The input is in microsieverts and is shown in millisieverts with three decimals. For
            // example, 1500 µSv becomes 1.5 mSv, with the exact text depending on
            // roundToNearestDecimal.
            DoseMeasureUnit.SIEVERT -> listOf(convertMicroSvToMilliSv(value).roundToNearestDecimal(3),
                    context.getString(R.string.milli_sv)).filter { it.isNotEmpty() }.joinToString(" ")
            // Roentgen output goes from microsieverts to microrem to millirem, rounded with the
            // default precision.
            DoseMeasureUnit.ROENTGEN -> listOf(convertMicroRemToMilliRem(convertMicroSvToMicroRem(value)).roundToNearestDecimal(),
                    context.getString(R.string.milli_rem)).filter { it.isNotEmpty() }.joinToString(" ")
        }
