/*
 * Creates the event-related fragments (event detail, events list, notes creator, photos selector,
 * share history and reachback sharing) by chaining callback lambdas onto their builder-style
 * setters. It also holds the query and save helpers those callbacks call. Top-level variables hold
 * the date filter and the selected segment; queryEventsData and queryDoseRatesData read them to
 * work out their time windows, so the filter must be set before those queries run. Image paths
 * come from MediaStore in two passes: the bucket names first, then the image rows of each bucket,
 * merged and sorted by timestamp. Every query helper here calls its completion with an empty list
 * when AccuradDb.getInstance returns null.
 */
package com.brinovan.accurad.events

import android.Manifest
import android.content.BroadcastReceiver
import android.content.ContentUris
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.database.Cursor
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.format.DateUtils

import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.brinovan.accurad.R
import com.brinovan.accurad.database.AccuradDb
import com.brinovan.accurad.database.entities.AppAlarmNote
import com.brinovan.accurad.database.entities.AppAlarmPhoto
import com.brinovan.accurad.database.entities.toN42Report
import com.brinovan.accurad.home.darkModeMapStyleString
import com.brinovan.accurad.models.Alarm
import com.brinovan.accurad.models.ReachbackContact
import com.brinovan.accurad.models.ShareHistory
import com.brinovan.accurad.models.formatDateTextWith
import com.brinovan.accurad.models.getConnectedPrdDisplayItem
import com.brinovan.accurad.models.getConnectedPrdInfo
import com.brinovan.accurad.models.getPrdSettings
import com.brinovan.accurad.models.getSelectedPrdAddress
import com.brinovan.accurad.models.reachbackContactComparator
import com.brinovan.accurad.models.toAlarmDetailDisplayItem
import com.brinovan.accurad.raphael.events.EventDetailFragment
import com.brinovan.accurad.raphael.events.EventsFragment
import com.brinovan.accurad.raphael.events.NotesCreatorFragment
import com.brinovan.accurad.raphael.events.PhotosSelectorFragment
import com.brinovan.accurad.raphael.events.ShareHistoryDetailFragment
import com.brinovan.accurad.raphael.models.EventDetailTopMostHeaderDisplayItem
import com.brinovan.accurad.raphael.models.ListIndexCellDisplayItem
import com.brinovan.accurad.raphael.reachback.ReachbackSharingFragment
import com.brinovan.accurad.raphael.reachback.onEventShareSentObserver
import com.brinovan.accurad.raiden.shared.unitOfMeasureObserver
import com.brinovan.accurad.services.getLastLocation
import com.brinovan.accurad.services.getReachbackSenderEmail
import com.brinovan.accurad.services.getReachbackSenderName
import com.brinovan.accurad.shared.executePendingShare
import com.brinovan.accurad.shared.getAllContacts
import com.brinovan.accurad.shared.getUiScope
import com.brinovan.accurad.shared.hasPendingShare
import com.brinovan.accurad.shared.notifyOnWillShareToRadResponder
import com.brinovan.accurad.shared.onWillToggleRadResponderShareLoadingView
import com.brinovan.accurad.shared.shareFileIntent
import com.brinovan.accurad.showDefaultErrorMessagePrompt
import com.brinovan.accurad.shared.toReachbackContact
import com.brinovan.accurad.shared.writeDebugLog

import java.io.PrintWriter
import java.io.StringWriter
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Calendar
import java.util.LinkedHashSet

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

const val READ_CONTACTS_PERMISSION_REQUEST_CODE = 12354

const val MAP_STYLE_ALREADY_SET_USER_INFO_KEY = "user.info.key.map.style.already.set"

var prdAlarmsListItemsLoadedRequestObserver: Pair<BroadcastReceiver, IntentFilter>? = null

var selectedAlarmGroupId: String? = null
/**
 * The default value is not one of the ids queryDoseRatesData matches, so it falls into the else
 * branches there: a 10,000 ms increment and a start at midnight of the filter day, or 24 hours
 * back when the filter day is today.
 */
var selectedSegmentId: String = "five.minute.segment.id"

/**
 * Display text for the date filter; the millis value below is the one the queries actually use.
 */
var alarmGroupDateFilter: String  = ""
/**
 * This starts as the load-time instant rather than the end of the day, and stays that way until
 * resetAlarmGroupFilter moves it to 23:59:59.999.
 */
var alarmGroupDateFilterMillis: Long = Calendar.getInstance().timeInMillis


/**
 * Moves the filter end to the last millisecond of today in the default time zone, so the query
 * windows include everything recorded today. The text is formatted from the current time, not from
 * the adjusted calendar.
 */
fun resetAlarmGroupFilter(context: Context) {
    val calendar = Calendar.getInstance()
    calendar[Calendar.HOUR_OF_DAY] = 23
    calendar[Calendar.MINUTE] = 59
    calendar[Calendar.SECOND] = 59
    calendar[Calendar.MILLISECOND] = 999
    alarmGroupDateFilterMillis = calendar.timeInMillis
    alarmGroupDateFilter = formatDateTextWith(Calendar.getInstance().timeInMillis)
}

/**
 * This is where we place all of the default factory functions for each of the respective fragment
 * types involved to build the Event Detail, Notes Creator, Photos Selector, and Share History.
 */
fun createEventDetailFragment(alarm: Alarm): EventDetailFragment {
    // These are declared outside the lambdas so that onResumed and onPaused share them. Each
    // resume replaces both pairs, and pause unregisters whichever pairs the latest resume created.
    var eventDetailUnitOfMeasureObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    var eventShareSentObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    return EventDetailFragment
        .newInstance()
        .mapStyle(darkModeMapStyleString())
        .onResumed { fragment ->
            val context = fragment.requireContext()

            getLastLocation(context)?.let {
                fragment.fallbackLocation(it)
            }

            // A share queued earlier is carried out as soon as the screen comes back to the
            // foreground.
            if (hasPendingShare()) {
                executePendingShare(context)
            }

            eventDetailUnitOfMeasureObserver = unitOfMeasureObserver(EventDetailReloadLambda(fragment))
            eventShareSentObserver = onEventShareSentObserver(EventDetailReloadNoArgLambda(fragment))

            // listOfNotNull skips a null pair, so only observers that were actually created get
            // registered.
            listOfNotNull(eventDetailUnitOfMeasureObserver, eventShareSentObserver).forEach {
                LocalBroadcastManager.getInstance(context)
                    .registerReceiver(it.first, it.second)
            }
        }
        .onPaused { fragment ->
            val context = fragment.requireContext()
            // Before the first resume both are null and the list is empty, so a pause unregisters
            // nothing.
            listOfNotNull(eventDetailUnitOfMeasureObserver, eventShareSentObserver).forEach {
                LocalBroadcastManager.getInstance(context)
                    .unregisterReceiver(it.first)
            }
        }
        .onLoaded { fragment ->
            val alarmId = alarm.id
            // If the fragment is already detached, no loading takes place.
            val context = fragment.context ?: return@onLoaded

            // The stored alarm is fetched only for numeric ids; its result goes to
            // AlarmSentLambda.
            alarmId.toIntOrNull()?.let { alarmIdInt ->
                AccuradDb.getInstance(context)
                    ?.getAppAlarmWithId(alarmIdInt, AlarmSentLambda(alarm))
            }

            val alarmDetailDisplayItem = alarm.toAlarmDetailDisplayItem(context)
            val topMostHeaderDisplayItem = EventDetailTopMostHeaderDisplayItem(
                alarm = alarmDetailDisplayItem)

            // Column titles for the share history section, in the order title, date, recipient.
            val shareHistoryTitleText = Triple(
                context.getString(R.string.share_history),
                context.getString(R.string.date),
                context.getString(R.string.recipient))

            // The weak reference is cleared below once both queries have been started; the
            // callbacks receive the fragment itself.
            WeakReference(fragment).let {
                fragment.isOkayToDisableScrolling(false).showLoadingView()
                    .topMostHeaderDisplay(topMostHeaderDisplayItem)
                // The photo query runs only for numeric ids. A non-numeric id reaches
                // queryShareHistoryOfAlarmWith here, which completes with an empty list.
                it.get()?.let {
                    // Share History Data
                    queryShareHistoryOfAlarmWith(
                        context = context,
                        eventId = alarmId,
                        completion = ShareHistoryListLambda(it, shareHistoryTitleText, alarm))

                    // Photos/Notes Data
                    alarmId.toIntOrNull()?.let { alarmIdInt ->
                        queryEventPhotos(
                            context = context,
                            alarmId =  alarmIdInt,
                            callback = EventNotesQueryLambda(context, alarmIdInt, it))
                    }
                }
                it.clear()
            }

            // While the fragment still keeps an observer, registration is skipped, so running
            // onLoaded again does not add a duplicate RadResponder receiver.
            if (fragment.keptObservers().isNotEmpty()) {
                return@onLoaded
            }

            listOf(
                onWillToggleRadResponderShareLoadingView(RadResponderShareLoadingLambda(alarmId, fragment))
            ).forEach {
                LocalBroadcastManager.getInstance(context)
                    .registerReceiver(it.first, it.second)
                // The receiver is handed to the fragment so the destroy-time cleanup can find it
                // later.
                fragment.keepObserver(it.first)
            }
        }
        .onWillCreateNotes {
            showNotesCreatorFrom(it, onSaved = NoteSavedLambda(it, alarm))
        }
        .onWillEditNotes {
            // it.second is the existing note text; it is loaded into the creator only when
            // showNotesCreatorFrom returns a fragment.
            showNotesCreatorFrom(
                it.first,
                onSaved = NoteUpdatedLambda(it, alarm)
            )?.content(it.second)
        }
        .onWillSelectPhotos {
            // it.second holds the paths already attached, which are passed in as the current
            // selection.
            showPhotosSelectorFragment(it.first, onAdded = PhotosUpdatedLambda(it, alarm))
                ?.selectedImagePaths(it.second)
        }
        .onWillShareToReachback {
            val fragment = it.first
            val context = fragment.context ?: return@onWillShareToReachback
            // Reachback sharing needs both an attached context and a numeric alarm id; otherwise
            // the request is dropped silently.
            val alarmIdInt = alarm.id.toIntOrNull() ?: return@onWillShareToReachback

            // ShareWhenStreaming runs on the IO dispatcher, off the main thread.
            CoroutineScope(Dispatchers.IO).launch {
                ShareWhenStreaming(context, fragment, alarmIdInt, it)
            }
        }
        .onWillNativeShare {
            val fragment = it.first
            // Native sharing goes ahead only while the connected device is streaming; otherwise
            // nothing happens and no loading view is shown.
            if (getConnectedPrdDisplayItem(fragment.context).isStreaming.not()) {
                return@onWillNativeShare
            }

            val context = fragment.context ?: return@onWillNativeShare
            val childFragmentManager = fragment.childFragmentManager

            val displayName = getReachbackSenderName(context)
            val email = getReachbackSenderEmail(context)
            // The loading view is shown before the settings check, and ShareNativeLambda receives
            // everything it needs to finish the share after that check.
            fragment.showNativeShareLoadingView()

            checkReachbackSettings(
                context = context,
                fragmentManager = childFragmentManager,
                onSettingsOk = ShareNativeLambda(
                    context,
                    childFragmentManager,
                    fragment,
                    displayName,
                    email,
                    alarm,
                    it))
        }
        .onWillShareToRadResponder(RadResponderShareStartLambda)
        .onRemovedPhoto {
            // The photo row is deleted only when the fragment has a context and the alarm id
            // parses as an Int.
            it.first.context?.let { context ->
                alarm.id.toIntOrNull()?.let { alarmIdInt ->
                    deleteEventPhoto(context, alarmIdInt, it.second)
                }
            }
        }
        .onViewWillDestroy(EventDetailObserversCleanupLambda)
}

fun createEventsFragment(): EventsFragment {
    return EventsFragment
        .newInstance()
        .onStarted(EventsFragmentSetupLambda)
        .onResumed(EventsFragmentNoOpLambda)
        .onPaused(UnregisterPrdAlarmReceivers)
        .onClickDatePicker(AlarmDateFilterPicker)
        .onLoaded(EventsFragmentSetup)
        .onWillDestroyView(ClearEventsFragmentState)
}

fun createNotesCreatorFragment(): NotesCreatorFragment {
    return NotesCreatorFragment
        .newInstance()
}

fun createPhotosSelectorFragment(): PhotosSelectorFragment {
    return PhotosSelectorFragment
        .newInstance()
        .onNeededData(PhotosSelectorNeededDataHandler)
        .onWillShowCamera(PhotosSelectorCaptureIntentStarter)
        .createCameraFileOutput(JpgOutputFileResolver)
        .onWillShowPermissionInfoMessage(PhotosSelectorPermissionPrompt)
}

fun createShareHistoryDetailFragment(): ShareHistoryDetailFragment {
    return ShareHistoryDetailFragment
        .newInstance()
        .mapStyle(darkModeMapStyleString())
}

fun createAlarmSharingFragment(): ReachbackSharingFragment {
    return ReachbackSharingFragment
        .newInstance()
        .indexTitles(defaultIndexTitles().map { ListIndexCellDisplayItem(it, it) })
        .onNeededData(AlarmSharingFragmentLambda)
}

fun defaultAlphabetIndexTitles(): List<String> {
    // 26 one-letter uppercase strings.
    return "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toList().map { it.toString() }
}

fun defaultIndexTitles(): List<String> {
    // 27 titles, with "#" added after Z.
    return defaultAlphabetIndexTitles().toMutableList().also {
        it.add("#")
    }
}

/**
 * Returns the id of the first contact, in reachbackContactComparator order, that matches the index
 * title; an unknown title or no match returns "". The letter check is case-sensitive: "B" matches
 * first names "bob" and "Beth", while "b" is not a title and returns "".
 */
fun List<ReachbackContact>.idForIndex(title: String): String {
    val filter: ((ReachbackContact) -> Boolean)? = when {
        title == "#" -> IsDigitFirstNameFilter
        title in defaultAlphabetIndexTitles() ->
            ({ contact: ReachbackContact -> contact.firstName.lowercase().startsWith(title.lowercase()) })
        else -> null
    }

    return filter?.let {
        this.sortedWith(reachbackContactComparator()).firstOrNull { filter(it) }?.id
    } ?: ""
}

private fun Context.isReadContactPermissionGranted(): Boolean {
    return ActivityCompat.checkSelfPermission(
        this,
        Manifest.permission.READ_CONTACTS
    ) == PackageManager.PERMISSION_GRANTED
}

/**
 * completion gets an empty list when eventId does not parse as an Int or no database is
 * available.
 */
private fun queryShareHistoryOfAlarmWith(
    context: Context,
    eventId: String,
    completion: (List<ShareHistory>) -> Unit
) {
    val db = AccuradDb.getInstance(context) ?: run {
        completion(listOf())
        return
    }
    val eventIdInt = eventId.toIntOrNull() ?: run {
        completion(listOf())
        return
    }
    db.getAlarmShareHistory(eventIdInt, completion)
}

/**
 * With a null context the action runs at once on the caller's thread with an empty list. Otherwise
 * the images are loaded on IO and the action runs on the main looper 750 ms after loading
 * finishes.
 */
internal fun Context?.queryImagePaths(action: (List<String>) -> Unit) {
    if (this == null) {
        action(emptyList())
        return
    }

    CoroutineScope(Dispatchers.IO).launch {
        val imagePaths = this@queryImagePaths.loadImagePaths()
        val handler = Handler(Looper.getMainLooper())
        // Deliver the result on the main thread after a short delay
        handler.postDelayed(Runnable { action(imagePaths) }, 750)
    }
}

/**
 * Builds the list of triples from each bucket, drops empty results, flattens them, filters again
 * and orders the triples by their third value, largest first, before mapping each to a string. Any
 * exception in the pipeline is logged and gives an empty list.
 */
private fun Context.loadImagePaths(): List<String> {
    return try {
        return this.queryImageBucketPaths()
            .asSequence()
            .map { it.queryImageInfoIn(this) }
            .filter(NonEmptyImagePathsFilter)
            .flatten()
            .filter(FirstNotEmptyFilter)
            .sortedByDescending { it.third }
            .map(SecondElementSelector)
            .toList()
    } catch (exception: Exception) {
        writeDebugLog("EventsBuilder loadImagePaths exception=${exception.message ?: "no message"}")
        emptyList()
    }
}

/**
 * Returns null for an SQL NULL and for any exception, for example getString on a -1 index from a
 * missing column. In both cases the row is skipped by its caller instead of the scan being
 * aborted.
 */
private fun Cursor.safeStringOrNull(index: Int): String? = try {
    if (isNull(index)) null else getString(index)
} catch (exception: Exception) {
    val stringWriter = StringWriter()
    val printWriter = PrintWriter(stringWriter)
    exception.printStackTrace(printWriter)
    writeDebugLog("EventsBuilder Cursor.safeStringOrNull index=$index $stringWriter")
    printWriter.close()
    stringWriter.flush()
    stringWriter.close()
    null
}

/**
 * Collects the distinct bucket names of all images. LinkedHashSet drops repeats and keeps
 * first-seen order, so three images in "Camera" and one in "Download" give {"Camera", "Download"}.
 * Rows whose bucket name or id is null are skipped.
 */
private fun Context?.queryImageBucketPaths(): Set<String> {
    if (this == null) {
        return emptySet()
    }
    val bucketPathsList = LinkedHashSet<String>()
    val collection =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        } else {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }

    val projection = arrayOf(
        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
        MediaStore.Images.Media._ID
    )

    // The query has no selection and no sort order, and use closes the cursor even if reading a
    // row fails.
    this.contentResolver.query(
        collection, projection,
        null, null, null
    ).use { cursor ->
        if (cursor != null && cursor.moveToFirst()) {
            do {
                val bucketPath = cursor.safeStringOrNull(cursor.getColumnIndex(projection[0]))
                if (bucketPath != null && cursor.safeStringOrNull(cursor.getColumnIndex(projection[1])) != null) {
                    bucketPathsList.add(bucketPath)
                }
            } while (cursor.moveToNext())
        }
    }

    return bucketPathsList
}

/**
 * The receiver is a bucket display name and is passed as the selection argument. Each image row in
 * that bucket becomes a triple of id text, content URI text and timestamp in milliseconds.
 */
private fun String.queryImageInfoIn(context: Context?): List<Triple<String, String, Long>> {
    if (context == null) {
        return emptyList()
    }

    val collection =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        } else {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }

    // VOLUME_NAME is requested only on Android R and above, where it is needed to build each row's
    // URI.
    val projection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.VOLUME_NAME
        )
    } else {
        arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DATE_TAKEN
        )
    }
    val tripleList = ArrayList<Triple<String, String, Long>>()
    try {
        context.contentResolver.query(
            collection, projection,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " =?", arrayOf(this),
            MediaStore.Images.Media.DATE_TAKEN + " ASC"
        ).use { cursor ->
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val idIndex = cursor.getColumnIndex(projection[0])
                    // A null id skips the row; in a do-while loop, continue jumps to the
                    // moveToNext check, so the scan keeps going.
                    val id = (if (cursor.isNull(idIndex)) null else cursor.getLong(idIndex)) ?: continue
                    val dateAddedIndex = cursor.getColumnIndex(projection[1])
                    val dateAdded = if (cursor.isNull(dateAddedIndex)) null else cursor.getLong(dateAddedIndex)
                    val dateTakenIndex = cursor.getColumnIndex(projection[2])
                    var dateTaken = if (cursor.isNull(dateTakenIndex)) null else cursor.getLong(dateTakenIndex)
                    // DATE_ADDED is in seconds and is scaled to milliseconds, for example 5
                    // becomes 5000. It takes priority over DATE_TAKEN, which is already in
                    // milliseconds and is used only when DATE_ADDED is null. A row with neither
                    // value is skipped.
                    dateTaken = ((dateAdded?.times(1000)) ?: dateTaken) ?: continue
                    var content =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            // On R and above the URI is built from the row's own volume, and a row
                            // with no volume name is skipped.
                            val volumeIndex = cursor.getColumnIndex(projection.get(3))
                            MediaStore.Images.Media.getContentUri(
                                (if (cursor.isNull(volumeIndex)) null else cursor.getString(volumeIndex))
                                    ?: continue,
                                id
                            )
                        } else {
                            // Below R the id is appended to the collection URI used for the query.
                            ContentUris.withAppendedId(
                                collection, id
                            )
                        } ?: continue
                    content.toString().let { tripleList.add(Triple(id.toString(), it, dateTaken)) }
                } while (cursor.moveToNext())
            }
        }
    } catch (exception: Exception) {
        // Keep whatever was collected before the failure
    }

    // Because the catch keeps tripleList, a failure part-way returns the rows read before it.
    return tripleList
}

/**
 * Loads the phone contacts and maps them to the reachback contacts used by the Alarm Sharing
 * Fragment.
 */
fun queryReachbackContacts(activity: FragmentActivity, completion: (List<ReachbackContact>) -> Unit) {
    // The contacts come through the callback of getAllContacts and are converted one by one.
    getAllContacts(activity) {
        completion(it.map { contact -> contact.toReachbackContact() })
    }
}

/**
 * The window runs from 00:00 seven days before the filter day up to alarmGroupDateFilterMillis. A
 * filter at 23:59:59.999 on day D gives a start at 00:00 on D-7, which covers eight calendar days.
 * When no database is available, the completion receives an empty list at once.
 */
fun queryEventsData(context: Context, completion: (List<Alarm>) -> Unit) {
    val db = AccuradDb.getInstance(context) ?: run {
        completion(listOf())
        return
    }

    val calendar = Calendar.getInstance()
    calendar.timeInMillis = alarmGroupDateFilterMillis

    calendar.add(Calendar.DAY_OF_YEAR, -7)
    calendar[Calendar.HOUR_OF_DAY] = 0
    calendar[Calendar.MINUTE] = 0
    calendar[Calendar.SECOND] = 0
    calendar[Calendar.MILLISECOND] = 0

    val start = calendar.timeInMillis

    val list: MutableList<Alarm> = mutableListOf()
    writeDebugLog("EventsBuilder getAllAppAlarmGroupsWithinPeriod start=${start}, end=${alarmGroupDateFilterMillis}")
    db.getAllAppAlarmGroupsWithinPeriod(start, alarmGroupDateFilterMillis) {
        writeDebugLog("EventsBuilder getAllAppAlarmGroupsWithinPeriod isEmpty=${it.isEmpty()}")
        if (it.isNotEmpty()) {
            // This pass only logs each alarm; its mapped result is thrown away.
            it.flatten().map {
                writeDebugLog("EventsBuilder getAllAppAlarmGroupsWithinPeriod alarm=${it.eventId}, start=${it.timestamp}, end=${it.timestampEnd}")
            }
            // All groups are flattened into one list and sorted with
            // AlarmsByTimestampEndDescending.
            list.addAll(it.flatten().sortedWith(AlarmsByTimestampEndDescending<Alarm>()))
            completion(list)
        }
        else {
            completion(list)
        }
    }
}

/**
 * The end is always alarmGroupDateFilterMillis, and start depends on the segment. For the one-day
 * segment, start is midnight seven days back. For a filter day that is today, start is now minus
 * 24 hours, so with the filter at 23:59:59.999 the window reaches into tonight. For any other day,
 * start is that day's midnight.
 */
fun queryDoseRatesData(context: Context, completion: (startRange: Long, endRange: Long, doseRates: List<Alarm>) -> Unit) {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = alarmGroupDateFilterMillis
    val isToday =  DateUtils.isToday(alarmGroupDateFilterMillis)
    val start = if (selectedSegmentId == "one.day.segment.id") {
        calendar.add(Calendar.DAY_OF_YEAR, -7)
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        calendar.timeInMillis
    } else if (isToday) {
        calendar.timeInMillis = System.currentTimeMillis()
        calendar.add(Calendar.HOUR, -24)
        calendar.timeInMillis
    } else {
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        calendar.timeInMillis
    }

    // Sampling step in milliseconds: 60,000 for thirty minutes, 600,000 for one or three hours,
    // 10,800,000 for one day and 10,000 for anything else, including the default five-minute id.
    val increment = when (selectedSegmentId) {
        "thirty.minute.segment.id" -> 60*1000L
        "three.hour.segment.id" -> 10*60*1000L
        "one.hour.segment.id" -> 10*60*1000L
        "one.day.segment.id" -> 3*60*60*1000L
        else -> 10*1000L
    }

    val db = AccuradDb.getInstance(context) ?: run {
        completion(start, alarmGroupDateFilterMillis, listOf())
        return
    }

    // Without a selected device address, the completion still gets the computed range, but with no
    // dose rates.
    val sn = getSelectedPrdAddress() ?: run {
        completion(start, alarmGroupDateFilterMillis, listOf())
        return
    }

    writeDebugLog("EventsBuilder getDoseRatesForRange start=${start}, end=${alarmGroupDateFilterMillis}, increment=${increment}")
    // The key passed back with the result is ignored; only the list is forwarded.
    db.getDoseRatesForRange(sn, start, alarmGroupDateFilterMillis, increment) { key, result ->
        completion(start, alarmGroupDateFilterMillis, result)
    }
}

/**
 * Copies the alarms into a new list on the IO dispatcher; once that job completes, the UI scope
 * hands the copy to completion.
 */
fun formatAlarmsDataForGraph(context: Context, alarms: List<Alarm>, completion: (List<Alarm>) -> Unit) {
    val list: MutableList<Alarm> = mutableListOf()

    CoroutineScope(Dispatchers.IO).async {
        list.addAll(alarms)
    }.invokeOnCompletion {
        getUiScope().launch { completion(list) }
    }
}

/**
 * Photos/Notes Management
 */
fun queryEventPhotos(context: Context, alarmId: Int, callback: (List<AppAlarmPhoto>) -> Unit) {
    // When no database instance exists, the callback gets an empty list directly.
    AccuradDb.getInstance(context)?.getPhotosForAlarm(alarmId, callback) ?: callback(listOf())
}

fun queryEventNotes(context: Context, alarmId: Int, callback: (List<AppAlarmNote>) -> Unit) {
    AccuradDb.getInstance(context)?.getNotesForAlarm(alarmId, callback) ?: callback(listOf())
}

/**
 * Saves photos in DB associated to specific event/alarm.
 */
fun saveEventPhotos(context: Context, alarmId: Int, alarmStartedOn: Long, paths: List<String>) {
    // Save and delete helpers do nothing when no database instance is available.
    AccuradDb.getInstance(context)?.savePhotoForAlarm(alarmId, alarmStartedOn, paths)
}

fun deleteEventPhoto(context: Context, alarmId: Int, path: String) {
    AccuradDb.getInstance(context)?.deletePhotoForAlarm(alarmId, path)
}

fun deleteEventNotes(context: Context, alarmId: Int) {
    AccuradDb.getInstance(context)?.deleteAllNotesForAlarm(alarmId)
}

fun saveEventNotes(context: Context, alarmId: Int, content: String) {
    AccuradDb.getInstance(context)?.saveNotesForAlarm(alarmId, content)
}

/**
 * When RadResponder is enabled, the share is announced through the fragment's context. Otherwise
 * the UI scope hides the loading view and shows a "not enabled" prompt; if the fragment is already
 * gone, nothing is shown. The weak reference is cleared on both paths.
 */
fun handleShareToRadresponder(weakFragment: WeakReference<EventDetailFragment>, alarmId: String) {
    if (getPrdSettings().reachbackSettingsItem.isRadResponderEnabled) {
        weakFragment.get()?.context.notifyOnWillShareToRadResponder(alarmId)
        weakFragment.clear()
    } else {
        getUiScope().launch {
            weakFragment.let {
                val fragment = it.get() ?: return@let
                fragment.hideRadResponderShareLoadingView()
                fragment.context.showDefaultErrorMessagePrompt(
                    fragment.childFragmentManager,
                    fragment.context?.getString(R.string.rad_responder_not_enabled) ?: "")
            }
            weakFragment.clear()
        }
    }
}

/**
 * If the alarm is missing, nothing is saved or shared. Otherwise the share is recorded with the
 * "other apps" label as its only contact, and the UI is reloaded after saving so the refreshed
 * screen can reflect it. Then the alarm's N42 report is built and passed to shareFileIntent with
 * no recipients, along with the photos and notes.
 */
fun handleShareToReachback(fragment: EventDetailFragment, context: Context, alarmId: Int, photos: List<String>, notes: String) {
    AccuradDb.getInstance(context)?.let { db ->
        db.getAppAlarmWithId(alarmId) { dbAlarm ->
            dbAlarm ?: return@getAppAlarmWithId
            db.saveAlarmShare(
                alarmId = alarmId,
                alarmStartedOn = dbAlarm.timestamp,
                contacts = listOf(context.getString(R.string.other_apps)),
                photos = photos,
                notes = notes)
            fragment.reloadUi()
            dbAlarm.toN42Report(context).also { n42 ->
                shareFileIntent(
                    context = context,
                    recipients = listOf(),
                    info = getConnectedPrdInfo(),
                    alarm = dbAlarm,
                    n42Xml = n42,
                    notes = notes,
                    imagePaths = photos,
                    callback = ShareToReachbackNoOpCallback)
            }
        }
    }
}
