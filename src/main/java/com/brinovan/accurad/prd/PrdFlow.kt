/*
 * Builds the alarm-history and dose-history screens, pushes them onto the parent fragment's
 * navigation controller, and produces their N42 XML and CSV exports. Each screen keeps its Export
 * button disabled until its history reports a load value of 100. After that, Export opens a
 * single-choice action prompt and passes the chosen action to a handler object. The report
 * generators run on exportScope, which has one background thread, so exports queue one after
 * another. Each generator builds its content, writes it through generateExportedFileUri and passes
 * the resulting FileProvider Uri, or null on failure, to a completion callback that runs on that
 * same thread, not on the main thread.
 */
package com.brinovan.accurad.prd

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.brinovan.accurad.R
import com.brinovan.accurad.database.AccuradDb
import com.brinovan.accurad.models.buildN42ReportXmlStringForAlarmHistory
import com.brinovan.accurad.models.buildN42ReportXmlStringForDoseHistory
import com.brinovan.accurad.models.connectedPrdInfo
import com.brinovan.accurad.raiden.models.datatransferobject.DoseLogData
import com.brinovan.accurad.raiden.models.datatransferobject.EventDescriptionLite
import com.brinovan.accurad.raiden.models.datatransferobject.N42ReportHeaderData
import com.brinovan.accurad.raiden.models.datatransferobject.prdTimezoneWithUtc
import com.brinovan.accurad.raphael.prd.AlarmHistoryFragment
import com.brinovan.accurad.raphael.prd.DoseHistoryFragment
import com.brinovan.accurad.raphael.settings.MultipleSelectorPromptDisplayItem
import com.brinovan.accurad.raphael.settings.showMultipleSelectorPromptFragment
import com.brinovan.accurad.raphael.shared.ClickDelay
import com.brinovan.accurad.settings.dateFormats
import com.brinovan.accurad.settings.dateTimeSettingsFormatter
import com.brinovan.accurad.settings.timeFormats
import com.brinovan.accurad.shared.cleanupAppDirectory
import com.brinovan.accurad.shared.createLogFile
import com.brinovan.accurad.shared.createNavigationBarBackButton
import com.brinovan.accurad.shared.createNavigationBarButton
import com.brinovan.accurad.shared.NavigationChildItem
import com.brinovan.accurad.shared.navigationController
import com.brinovan.accurad.shared.fileProviderAuthorities
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlin.jvm.internal.Ref

/**
 * A single dedicated thread serialises every export, so two reports never write into the shared
 * export directories at once.
 */
private val exportDispatcher =  newSingleThreadContext("com.brinovan.accurad.file.export.dispatcher")
internal val exportScope = CoroutineScope(Job() + exportDispatcher)

private const val ACTION_SAVE_AND_SHARE_N42 = "action.save.and.share.n42"
private const val ACTION_EXPORT_N42 = "action.save.and.share.n42"
private const val ACTION_SEND_N42_BY_EMAIL = "action.send.n42.by.email"
private const val ACTION_EXPORT_CSV = "action.save.and.share.csv"

fun showAlarmHistoryFrom(fragment: Fragment): AlarmHistoryFragment? {
    val ctx = fragment.context ?: return null
    val backButton = ctx.createNavigationBarBackButton()
    val exportButton = ctx.createNavigationBarButton(R.string.export)
    exportButton.isEnabled = false
    // This mutable box is shared by the export-alarm callback, the positive action and the dismiss
    // handler, so they all see the same event id; null means no single event was picked.
    val idOfEventToBeExported = Ref.ObjectRef<Int?>()
    val alarmHistoryFragment = createAlarmHistoryFragment {
        // The callback receives the load value; only exactly 100 enables Export, and lower values
        // leave the button disabled.
        if (it == 100) {
            // OK to proceed - Alarm History has now fully loaded
            exportButton.isEnabled = true
        }
    }.onWillRemoveN42(ExportAlarmHistoryFiles).onWillExportAlarm {
        // it.second is parsed as an Int, and a non-numeric value gives null; the programmatic
        // click then runs the same prompt flow as a user tap, with the id already set.
        idOfEventToBeExported.element = it.second.toIntOrNull()
        exportButton.performClick()
    }

    val clickBounce = ClickDelay()
    backButton.setOnClickListener {
        fragment.parentFragment?.navigationController()?.popToRoot()
    }
    exportButton.setOnClickListener {
        clickBounce.perform {
            val safeFrag = alarmHistoryFragment
            // With no display items, Export does nothing, so an empty history never opens the
            // prompt.
            if (!safeFrag.hasAlarmHistoryDisplayItems()) {
                return@perform
            }
            val ctxt = safeFrag.context ?: return@perform
            // The positive action reads idOfEventToBeExported when it runs, before it dismisses
            // the prompt (which clears the id).
            safeFrag.childFragmentManager.showMultipleSelectorPromptFragment()?.apply {
                this.isSingleSelection(true).title(ctxt.getString(R.string.select_action)).display(
                        listOf(
                                MultipleSelectorPromptDisplayItem(
                                        ACTION_SEND_N42_BY_EMAIL,
                                        ctxt.getString(R.string.send_n42_report_by_email)
                                ),
                                MultipleSelectorPromptDisplayItem(
                                        ACTION_SAVE_AND_SHARE_N42,
                                        ctxt.getString(R.string.save_and_share_n42_report)
                                )
                        )
                ).onWillTriggerPositiveAction(AlarmHistoryExportSelected(safeFrag,exportButton, idOfEventToBeExported))
                        .onWillDismiss(ClearEventIdOnDismiss(idOfEventToBeExported))
            }
        }
    }

    //NavItem

    val navItem = NavigationChildItem(alarmHistoryFragment, ctx.getString(R.string.alarm_history), listOf(backButton), listOf(exportButton), true)

    // If the fragment has no parent, or the parent has no navigation controller, nothing is
    // pushed, but the created fragment is still returned.
    fragment.parentFragment?.navigationController()?.push(navItem)
    return alarmHistoryFragment
}

fun showDoseHistoryFrom(fragment: Fragment): DoseHistoryFragment? {
    val ctx = fragment.context ?: return null
    val backButton = ctx.createNavigationBarBackButton()
    val exportButton = ctx.createNavigationBarButton(R.string.export)
    exportButton.isEnabled = false
    // The load value of 100 gates the Export button here exactly as on the alarm screen.
    val doseHistoryFragment = createDoseHistoryFragment(ctx) {
        if (it == 100) {
            // OK to proceed - Dose History has now fully loaded
            exportButton.isEnabled = true
        }
    }.onWillRemoveExportedFiles(DoseHistoryTargetHandler)

    val clickBounce = ClickDelay()
    backButton.setOnClickListener {
        fragment.parentFragment?.navigationController()?.popToRoot()
    }
    exportButton.setOnClickListener {
        clickBounce.perform {
            val safeFrag = doseHistoryFragment
            // An empty dose history makes Export a no-op.
            if (!safeFrag.hasDoseHistoryDisplayItems()) {
                return@perform
            }
            val ctxt = safeFrag.context ?: return@perform
            safeFrag.childFragmentManager.showMultipleSelectorPromptFragment()?.apply {
                isSingleSelection(true).title(ctxt.getString(R.string.select_action)).display(
                        listOf(
                                MultipleSelectorPromptDisplayItem(
                                        ACTION_EXPORT_N42,
                                        ctxt.getString(R.string.export_n42)
                                ),
                                MultipleSelectorPromptDisplayItem(
                                        ACTION_EXPORT_CSV,
                                        ctxt.getString(R.string.export_csv)
                                )
                        )
                ).onWillTriggerPositiveAction(DoseHistorySelectionHandler(safeFrag, exportButton))
            }
        }
    }

    //NavItem

    val navItem = NavigationChildItem(doseHistoryFragment, ctx.getString(R.string.dose_history), listOf(backButton), listOf(exportButton), true)

    fragment.parentFragment?.navigationController()?.push(navItem)
    return doseHistoryFragment
}

/**
 * Returns a shareable content Uri for content written to a new file. The file goes in a cache
 * subfolder when fromCache is true, or in the app's external "export" folder otherwise. A file
 * path of "" from createLogFile, or any Throwable, yields null.
 */
private fun generateExportedFileUri(context: Context, content: String, fromCache: Boolean, filename: () -> String): Uri? {
    return try {
        val dir = if (fromCache) {
            File(context.cacheDir, "AccuRad PRD")
        } else {
            File(context.getExternalFilesDir(null), "export")
        }
        // mkdirs also creates any missing parent folders; its result is not checked, and a failure
        // surfaces later through createLogFile.
        if (!dir.exists()) {
            dir.mkdirs()
        }
        if (fromCache) {
            // Only the cache folder is cleaned, and this runs before the new file exists, so the
            // file about to be written is never affected by it.
            dir.cleanupAppDirectory()
        }
        // Create file
        val absoluteFilePath = createLogFile(dir, filename(), content)
        if (absoluteFilePath.isNotEmpty()) {
            // getUriForFile throws IllegalArgumentException when the file lies outside the paths
            // configured for the provider authority, and the catch below turns that into null.
            FileProvider.getUriForFile(context, fileProviderAuthorities(), File(absoluteFilePath))
        } else {
            null
        }
    } catch (t: Throwable) {
        null
    }
}

internal fun generateN42ReportForDoseHistory(context: Context, header: N42ReportHeaderData, doses: List<DoseLogData>, fromCache: Boolean = false, completion: (Uri?) -> Unit) {
    exportScope.launch {
        val prdInfo = connectedPrdInfo
        val content = buildN42ReportXmlStringForDoseHistory(context, header, doses, prdInfo)
        // The filename lambda is invoked only inside generateExportedFileUri, after the folder is
        // prepared, so any timestamp it takes reflects write time.
        val uri = generateExportedFileUri(context, content, fromCache, filename = N42DoseFileName(doses, header))
        completion(uri)
    }
}

internal fun generateCsvReportForDoseHistory(context: Context, header: N42ReportHeaderData, doses: List<DoseLogData>, fromCache: Boolean = false, completion: (Uri?) -> Unit) {
    exportScope.launch {
        // rawOffset is the device zone's standard offset without daylight saving, so the PRD zone
        // is derived from that offset alone.
        val prdTz = prdTimezoneWithUtc(Calendar.getInstance().timeZone.rawOffset).timeZone
        // End times are converted with the PRD zone and then printed in UTC with a literal Z
        // suffix.
        val utcFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss'Z'", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }

        // Formatted
        val prdInfo = connectedPrdInfo
        val dateFormatOptions = dateFormats(context)
        val timeformatOptions = timeFormats(context)
        val dateFormat = prdInfo.hmiParams.dateTime.dateFormat
        val timeFormat = prdInfo.hmiParams.dateTime.timeFormat
        // An out-of-range index falls back to the first option. For example, a stored dateFormat
        // of 5 with three options selects option 0.
        val currentDateTimeFormat = if ((0 until dateFormatOptions.size).contains(dateFormat)) dateFormatOptions[dateFormat.toInt()] else dateFormatOptions.first()
        val currentTimeFormat = if ((0 until timeformatOptions.size).contains(timeFormat)) timeformatOptions[timeFormat.toInt()] else timeformatOptions.first()
        val appliedFormatter = dateTimeSettingsFormatter()

        val list = doses.map {
            // Of the display item, only durationText is used; the other columns take the raw
            // DoseLogData values.
            val item = it.toDoseHistoryDisplayItem(header.unitOfMeasure, context, appliedFormatter, currentDateTimeFormat, currentTimeFormat)
            "${utcFormat.format(it.end.toDate(prdTz))},${it.maxDoseRate},${item.durationText},${it.integratedDose}"
        }

        // The header row comes first and each dose adds one line. A dose with maxDoseRate 0.15 and
        // integratedDose 0.002 becomes "<UTC end>,0.15,<duration>,0.002".
        val dataList = listOf(listOf("End date,Max DoseRate (microSv/h),Duration,Dose (milliSv)"), list).flatten()
        val content = dataList.joinToString(separator = "\n")
        val uri = generateExportedFileUri(context, content, fromCache, filename = CsvDoseFileName(doses, header))
        completion(uri)
    }
}

/**
 * Unlike the two dose generators, this one defaults fromCache to true, so alarm reports go to the
 * cache folder unless the caller says otherwise.
 */
fun generateN42ReportForAlarmHistory(context: Context, header: N42ReportHeaderData, events: List<EventDescriptionLite>, fromCache: Boolean = true, completion: (Uri?) -> Unit) {
    exportScope.launch {
        val content = buildN42ReportXmlStringForAlarmHistory(context, header, events, EventTypeTextFormatter(context))
        val uri = generateExportedFileUri(context, content, fromCache, filename = N42AlarmFileName(events, header))
        completion(uri)
    }
}

/**
 * Returns false only when no context is given; otherwise it launches a chooser and returns true
 * without knowing whether anything was sent.
 */
fun showEmailSender(subject: String, body: String, attachments: Array<Uri> = emptyArray(), addresses: Array<String> = emptyArray(), context: Context? = null): Boolean {
    if (context == null) {
        return false
    }
    val uris = arrayListOf<Uri>()
    val intent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_EMAIL, addresses)
        putExtra(Intent.EXTRA_SUBJECT, subject)
        putExtra(Intent.EXTRA_TEXT, body)
        // EXTRA_STREAM for ACTION_SEND_MULTIPLE expects an ArrayList of Uri, so the array is
        // copied into one first.
        uris.addAll(attachments)
        putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        // NEW_TASK lets a non-Activity context, such as an application context, start the chooser.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_with)))
    return true
}

/**
 * The database lookup runs on the export thread, and AlarmLocationCollector receives the results
 * and forwards them to completion.
 */
internal fun locationDataFor(eventIds: List<Int>, context: Context, completion: (Map<Int, Pair<Float, Float>>?) -> Unit) {
    exportScope.launch {
        AccuradDb.getInstance(context)?.getListOfAppAlarms(eventIds, AlarmLocationCollector(completion))
    }
}

internal fun generateN42EmailBodyText(header: N42ReportHeaderData, events: List<EventDescriptionLite>, locationData: Map<Int, Pair<Float, Float>>, context: Context): String {
    // Events are ordered by ascending id, and each block ends with a newline before the "\n\n"
    // separator, so blocks are parted by two blank lines.
    return events.sortedBy { it.id }.joinToString(separator = "\n\n") {
        val displayItem = it.toAlarmHistoryDisplayItem(header.unitOfMeasure, header.timeFormat, header.dateFormat, context)
        val type = it.type.toEventTypeText(context)
        val latLon = locationData[it.id]
        val lat = latLon?.first
        val lon = latLon?.second
        // A latitude or longitude that is missing or exactly 0f is shown as the "unknown" string.
        // For example, a pair (0f, 2.35f) prints latitude unknown and longitude 2.35.
        val latitude = lat.takeIf { it != 0f }?.toString() ?: context.getString(R.string.unknown)
        val longitude = lon.takeIf { it != 0f }?.toString() ?: context.getString(R.string.unknown)
        "${header.prdName} ${header.serialNumber} :\n#${it.id} - $type\n${context.getString(R.string.n42_start)} : ${displayItem.startText}\n${context.getString(R.string.n42_duration)} : ${displayItem.durationText}\n${context.getString(R.string.n42_min_dose_rate)} : ${displayItem.minDoseRateText}\n${context.getString(R.string.n42_mean_dose_rate)} : ${displayItem.meanDoseRateText}\n${context.getString(R.string.n42_max_dose_rate)} : ${displayItem.maxDoseRateText}\n${context.getString(R.string.latitude)} : $latitude\n${context.getString(R.string.longitude)} : $longitude\n"
    }
}

internal fun generateN42FileNameWith(count: Int = 0, idOfFirst: UInt = 0u, idOfLast: UInt = 0u, serialNumber: String = "", prdName: String = "", prefix: String = ""): String {
    // The range part depends on count. With count 3, first 3 and last 7 it is "From3To7". With
    // count 1 it is just "3". With count 0 or less it is "", and the name then has no range
    // segment.
    val rangeId = if (count > 1) "From$idOfFirst" + "To" + idOfLast else if (count == 1) "$idOfFirst" else ""
    val currentDate = Calendar.getInstance().time
    val outputDateFormat = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss")
    val formattedDate = outputDateFormat.format(currentDate)
    // Spaces in prdName become dashes. For example, prdName "My Device", serial "S1", prefix
    // "Alarm" and count 1 give "My-Device_S1_Alarm-3_" followed by the timestamp and ".n42".
    return if (rangeId.isNotEmpty()) "${prdName.replace(" ", "-")}_${serialNumber}_$prefix-$rangeId" + "_${formattedDate}.n42"
    else "${prdName.replace(" ", "-")}_${serialNumber}_$prefix-${formattedDate}.n42"
}

/**
 * This mirrors generateN42FileNameWith exactly, except that the extension is ".csv".
 */
internal fun generateCsvFileNameWith(count: Int = 0, idOfFirst: UInt = 0u, idOfLast: UInt = 0u, serialNumber: String = "", prdName: String = "", prefix: String = ""): String {
    val rangeId = if (count > 1) "From$idOfFirst" + "To" + idOfLast else if (count == 1) "$idOfFirst" else ""
    val currentDate = Calendar.getInstance().time
    val outputDateFormat = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss")
    val formattedDate = outputDateFormat.format(currentDate)
    return if (rangeId.isNotEmpty()) "${prdName.replace(" ", "-")}_${serialNumber}_$prefix-$rangeId" + "_${formattedDate}.csv"
    else "${prdName.replace(" ", "-")}_${serialNumber}_$prefix-${formattedDate}.csv"
}

fun Int.toEventTypeText(context: Context): String {
    // The codes 1 to 5 map to the alarm labels; any other value, including 0 and negatives, is
    // labelled as background.
    return when (this) {
        1 -> {
            context.getString(R.string.n42_low_alarm)
        }
        2 -> {
            context.getString(R.string.n42_high_alarm)
        }
        3 -> {
            context.getString(R.string.n42_danger_alarm)
        }
        4 -> {
            context.getString(R.string.n42_dose_alarm)
        }
        5 -> {
            context.getString(R.string.n42_dose_danger)
        }
        else -> {
            context.getString(R.string.background)
        }
    }
}
