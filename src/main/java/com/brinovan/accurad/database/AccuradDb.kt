/*
 * Wraps an encrypted Room database of alarms, dose-rate readings, alarm photos, notes and shares,
 * gradient-map locations and event indices, and gives callers asynchronous helpers over its DAOs.
 * Every helper queues its work on one private coroutine scope backed by a single thread. Results
 * come back in one of three ways: a Runnable posted to the main looper, an invokeOnCompletion
 * handler that reads a Ref holder the coroutine filled, or, for the blocking getters, runBlocking
 * plus join. The Ref holders are the state shared between a coroutine and its completion handler,
 * so the coroutine must write them before it ends. The companion builds one shared instance with
 * SQLCipher's SupportFactory, a DbHelper encryption step and the full chain of migrations.
 */
package com.brinovan.accurad.database

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.brinovan.accurad.database.daos.AppAlarmDao
import com.brinovan.accurad.database.daos.AppAlarmNoteDao
import com.brinovan.accurad.database.daos.AppAlarmPhotoDao
import com.brinovan.accurad.database.daos.AppAlarmShareDao
import com.brinovan.accurad.database.daos.AppAlarmShareNoteDao
import com.brinovan.accurad.database.daos.AppAlarmSharePhotoDao
import com.brinovan.accurad.database.daos.AppAlarmShareRecipientDao
import com.brinovan.accurad.database.daos.AppEventIndicesDataDao
import com.brinovan.accurad.database.daos.AppGradientMapLocationDao
import com.brinovan.accurad.database.daos.DoseRateDao
import com.brinovan.accurad.database.daos.SPIRViewQueueItemDao
import com.brinovan.accurad.database.daos.SPIRViewSessionDataDao
import com.brinovan.accurad.database.entities.AppAlarm
import com.brinovan.accurad.database.entities.AppAlarmNote
import com.brinovan.accurad.database.entities.AppAlarmPhoto
import com.brinovan.accurad.database.entities.AppAlarmShare
import com.brinovan.accurad.database.entities.AppAlarmShareNote
import com.brinovan.accurad.database.entities.AppAlarmSharePhoto
import com.brinovan.accurad.database.entities.AppAlarmShareRecipient
import com.brinovan.accurad.database.entities.AppEventIndicesData
import com.brinovan.accurad.database.entities.AppGradientMapLocation
import com.brinovan.accurad.database.entities.DoseRate
import com.brinovan.accurad.database.entities.SPIRViewQueueItem
import com.brinovan.accurad.database.entities.SPIRViewSessionData
import com.brinovan.accurad.database.entities.toAlarm
import com.brinovan.accurad.database.entities.toAppGradientMapLocations
import com.brinovan.accurad.database.migrations.DbHelper
import com.brinovan.accurad.database.migrations.MIGRATION_1_2
import com.brinovan.accurad.database.migrations.MIGRATION_2_3
import com.brinovan.accurad.database.migrations.MIGRATION_3_4
import com.brinovan.accurad.database.migrations.MIGRATION_4_5
import com.brinovan.accurad.database.migrations.MIGRATION_5_6
import com.brinovan.accurad.database.migrations.MIGRATION_6_7
import com.brinovan.accurad.database.migrations.MIGRATION_7_8
import com.brinovan.accurad.database.migrations.MIGRATION_8_9
import com.brinovan.accurad.database.migrations.MIGRATION_9_10
import com.brinovan.accurad.database.migrations.MIGRATION_10_11
import com.brinovan.accurad.database.migrations.MIGRATION_11_12
import com.brinovan.accurad.database.migrations.MIGRATION_12_13
import com.brinovan.accurad.database.migrations.MIGRATION_13_14
import com.brinovan.accurad.database.migrations.MIGRATION_14_15
import com.brinovan.accurad.database.migrations.MIGRATION_15_16
import com.brinovan.accurad.database.migrations.MIGRATION_16_17
import com.brinovan.accurad.database.migrations.MIGRATION_17_18
import com.brinovan.accurad.database.migrations.MIGRATION_18_19
import com.brinovan.accurad.database.migrations.MIGRATION_19_20
import com.brinovan.accurad.database.migrations.MIGRATION_20_21
import com.brinovan.accurad.database.migrations.MIGRATION_21_22
import com.brinovan.accurad.database.migrations.MIGRATION_22_23
import com.brinovan.accurad.richie.sendgrid.isValidEmail
import com.brinovan.accurad.models.Alarm
import com.brinovan.accurad.models.ShareHistory
import com.brinovan.accurad.raiden.shared.PrdAllInfo
import com.brinovan.accurad.raphael.models.AlarmCategory
import com.brinovan.accurad.settings.getDbPassphrase
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.runBlocking
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SupportFactory

/**
 * Room checks this entity list and version against the schema on disk. Version 23 matches the end
 * of the migration chain registered in getInstance, so raising it needs a matching MIGRATION added
 * there. exportSchema = false means Room writes no schema JSON at build time.
 */
@Database(
        entities = [
            AppAlarm::class,
            DoseRate::class,
            AppEventIndicesData::class,
            AppGradientMapLocation::class,
            AppAlarmNote::class,
            AppAlarmPhoto::class,
            AppAlarmShare::class,
            AppAlarmSharePhoto::class,
            AppAlarmShareNote::class,
            AppAlarmShareRecipient::class,
            SPIRViewQueueItem::class,
            SPIRViewSessionData::class
        ], version = 23, exportSchema = false
)
/**
 * Room's generated subclass supplies each abstract DAO accessor; the concrete helpers below are
 * built on those accessors and on the scope.
 */
abstract class AccuradDb : RoomDatabase() {

    /**
     * One dedicated thread per database instance, so two coroutines in accuradDbScope never run at
     * the same moment. The blocking getters need this thread to be free, so they must not be
     * called from code already running on it.
     */
    private val accuradDbDispatcher = newSingleThreadContext("com.brinovan.accurad.database.AccuradDb")

    /**
     * SupervisorJob keeps a failed child from cancelling the scope, so one throwing query does not
     * stop later helpers from running.
     */
    private val accuradDbScope = CoroutineScope(SupervisorJob() + accuradDbDispatcher)
    /**
     * Exposed so that other code can queue its own work on the same database thread, behind the
     * helpers already queued.
     */
    fun scope() = accuradDbScope

    abstract fun appAlarmDao(): AppAlarmDao
    /**
     * Returns at once and runs the insert on the database thread; completion is posted only after
     * insert returns, so it is never called if insert throws.
     */
    fun insertAppAlarm(value: AppAlarm, completion: () -> Unit) {
        scope().launch {
            appAlarmDao().insert(value)

            // completion is posted to the main looper so it can touch UI, like the callbacks driven
            // by invokeOnCompletion below.
            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.post(InsertAppAlarmRunnable(completion))
        }
    }

    abstract fun doseRateDao(): DoseRateDao
    /**
     * Same pattern as insertAppAlarm, for one dose-rate row.
     */
    fun insertDoseRate(value: DoseRate, completion: () -> Unit) {
        scope().launch {
            doseRateDao().insert(value)

            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.post(InsertDoseRateRunnable(completion))
        }
    }

    /**
     * invokeOnCompletion fires after success, failure or cancellation alike, so a failed query
     * reaches the callback as null. The callback is posted to the main thread.
     */
    fun getAppAlarmWithId(id: Int, callback: (AppAlarm?) -> Unit) {
        // Written by the fetcher on the database thread and read by the completion handler; it
        // starts with element null, and that is what the callback sees when nothing was stored.
        val appAlarm = Ref.ObjectRef<AppAlarm?>()
        scope().async {
            AppAlarmWithIdFetcher(appAlarm, this@AccuradDb, id).fetch()
        }.invokeOnCompletion(AppAlarmWithIdCallback(callback, appAlarm))
    }

    /**
     * Blocks the calling thread until the lookup finishes. On the main thread that stalls the UI
     * for the length of the query; on the database thread it would wait forever, because join
     * needs that same thread to run the launched block.
     */
    fun getAppAlarmWithEventId(eventId: String): AppAlarm? {
        return runBlocking {
            val result = Ref.ObjectRef<AppAlarm?>()
            val job = scope().launch {
                lookupAppAlarmWithEventId(eventId, result, this@AccuradDb)
            }
            // join waits for the launched lookup, so result.element is read only after the lookup
            // could write it; it stays null unless the lookup stored an alarm.
            job.join()
            result.element
        }
    }

    /**
     * Only moves the call onto the database thread; delivering the list to completion is left to
     * loadListOfAppAlarms.
     */
    fun getListOfAppAlarms(ids: List<Int>, completion: (List<AppAlarm>) -> Unit) {
        scope().launch {
            loadListOfAppAlarms(ids, completion, this@AccuradDb)
        }
    }

    fun getLastInsertedAppAlarm(completion: (AppAlarm?) -> Unit) {
        scope().launch {
            // getLastInserted returns a list, and firstOrNull turns an empty result into a null
            // passed to completion.
            val appAlarm = appAlarmDao().getLastInserted().firstOrNull()
            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.post(LastInsertedAppAlarmRunnable(completion, appAlarm))
        }
    }

    /**
     * Sorting by end time, latest first, before groupBy makes the groups come out in that order,
     * because groupBy keeps the order in which keys are first seen. The key joins eventId and
     * prdName; for example, event 7 on "PRD-A" gives "7_PRD-A". Like every callback below, the
     * result is posted to the main thread.
     */
    fun getAllAppAlarmGroupsForPrd(address: String, callback: (List<List<Alarm>>) -> Unit) {
        // Starts as an empty list, so if the query fails before the assignment below, the holder
        // still holds an empty list of groups.
        val appAlarms = Ref.ObjectRef<List<List<Alarm>>>().apply { element = emptyList() }
        scope().async {
            // Keeps only rows flagged isFromApp; getAllAlarmGroupsForPrd below runs the same query
            // without this filter.
            val alarms = appAlarmDao().getAllForPrd(address).filter {
                it.isFromApp
            }

            val mappedAlarms = alarms.map {
                someAlarm ->
                someAlarm.toAlarm()
            }.sortedWith(AllAppAlarmGroupsForPrdComparator<Alarm>())

            val alarmsGroupedByEventId = mappedAlarms.groupBy {
                "${it.eventId}_${it.prdName}"
            }

            appAlarms.element = alarmsGroupedByEventId.values.toList()
        }.invokeOnCompletion(AllAppAlarmGroupsForPrdErrorHandler(callback, appAlarms))
    }

    /**
     * Same grouping as getAllAppAlarmGroupsForPrd, but over every row for the address, whether
     * from the app or not, and with its own comparator.
     */
    fun getAllAlarmGroupsForPrd(address: String, callback: (List<List<Alarm>>) -> Unit) {
        val appAlarms = Ref.ObjectRef<List<List<Alarm>>>().apply { element = emptyList() }
        scope().async {
            val alarms = appAlarmDao().getAllForPrd(address)

            val mappedAlarms = alarms.map {
                        someAlarm ->
                someAlarm.toAlarm()
            }.sortedWith(AlarmGroupEndTimestampComparator<Alarm>())

            // Alarms that share a key end up in one inner list in their sorted order, so each
            // group's first element is the first of that event under the comparator.
            val alarmsGroupedByEventId = mappedAlarms.groupBy {
                "${it.eventId}_${it.prdName}"
            }

            appAlarms.element = alarmsGroupedByEventId.values.toList()
        }.invokeOnCompletion(AlarmGroupsForPrdErrorHandler(callback, appAlarms))
    }

    /**
     * Covers every PRD. It drops rows not from the app and rows whose stored category string
     * equals AlarmCategory.UNKNOWN's toString, so category is compared as text, not as the enum.
     */
    fun getAllAppAlarmGroups(callback: (List<List<Alarm>>) -> Unit) {
        val appAlarms = Ref.ObjectRef<List<List<Alarm>>>().apply { element = emptyList() }
        scope().async {
            val alarms = appAlarmDao().getAll().filter {
                it.isFromApp && it.category != AlarmCategory.UNKNOWN.toString()
            }
            val mappedAlarms = alarms.map {
                someAlarm ->
                someAlarm.toAlarm()
            }.sortedWith(AllAppAlarmGroupsComparator<Alarm>())
            val alarmsGroupedByEventId = mappedAlarms.groupBy {
                "${it.eventId}_${it.prdName}"
            }
            appAlarms.element = alarmsGroupedByEventId.values.toList()
        }.invokeOnCompletion(AllAppAlarmGroupsErrorHandler(callback, appAlarms))
    }

    fun getAllAppAlarmGroupsStartingFromDate(
            time: Long,
            callback: (List<List<Alarm>>) -> Unit
    ) {
        val appAlarms = Ref.ObjectRef<List<List<Alarm>>>().apply { element = emptyList() }
        scope().async {
            val alarms = appAlarmDao().getAll().filter {
                // Keeps only alarms whose timestampEnd is at or before time, with the same
                // isFromApp and UNKNOWN filters as getAllAppAlarmGroups; an alarm ending exactly
                // at time is kept.
                it.isFromApp && it.category != AlarmCategory.UNKNOWN.toString() && it.timestampEnd <= time
            }
            val mappedAlarms = alarms.map {
                someAlarm ->
                someAlarm.toAlarm()
            }.sortedWith(AllAppAlarmGroupsStartingFromDateComparator<Alarm>())
            val alarmsGroupedByEventId = mappedAlarms.groupBy {
                "${it.eventId}_${it.prdName}"
            }
            appAlarms.element = alarmsGroupedByEventId.values.toList()
        }.invokeOnCompletion(AllAppAlarmGroupsStartingFromDateErrorHandler(callback, appAlarms))
    }

    /**
     * Narrows to one address and leaves out DOSE_HIGH and DOSE_DANGER along with UNKNOWN. If
     * startMillis is greater than endMillis, the range is empty and no alarm passes.
     */
    fun getAllAppAlarmGroupsWithinPeriod(address: String, startMillis: Long, endMillis: Long, callback: (List<List<Alarm>>) -> Unit) {
        val appAlarms = Ref.ObjectRef<List<List<Alarm>>>().apply { element = emptyList() }
        scope().async {
            // The range test uses timestamp, not timestampEnd, so an alarm that started inside the
            // period counts even if it ended after endMillis; both ends of the range are
            // inclusive.
            val alarms = appAlarmDao().getAllForPrd(address).filter {
                it.isFromApp &&
                        it.category != AlarmCategory.UNKNOWN.toString() &&
                        it.category != AlarmCategory.DOSE_HIGH.toString() &&
                        it.category != AlarmCategory.DOSE_DANGER.toString() &&
                        it.timestamp in startMillis..endMillis
            }
            val mappedAlarms = alarms.map {
                someAlarm ->
                someAlarm.toAlarm()
            }.sortedWith(AllAppAlarmGroupsWithinPeriodComparator<Alarm>())
            val alarmsGroupedByEventId = mappedAlarms.groupBy {
                "${it.eventId}_${it.prdName}"
            }
            appAlarms.element = alarmsGroupedByEventId.values.toList()
        }.invokeOnCompletion(AllAppAlarmGroupsWithinPeriodErrorHandler(callback, appAlarms))
    }

    /**
     * Same filter and grouping as the overload above, but across every address through getAll.
     */
    fun getAllAppAlarmGroupsWithinPeriod(startMillis: Long, endMillis: Long, callback: (List<List<Alarm>>) -> Unit) {
        val appAlarms = Ref.ObjectRef<List<List<Alarm>>>().apply { element = emptyList() }
        scope().async {
            val alarms = appAlarmDao().getAll().filter {
                it.isFromApp &&
                        it.category != AlarmCategory.UNKNOWN.toString() &&
                        it.category != AlarmCategory.DOSE_HIGH.toString() &&
                        it.category != AlarmCategory.DOSE_DANGER.toString() &&
                        it.timestamp in startMillis..endMillis
            }
            val mappedAlarms = alarms.map {
                someAlarm ->
                someAlarm.toAlarm()
            }.sortedWith(AllAppAlarmGroupsWithinPeriodSecondComparator<Alarm>())
            val alarmsGroupedByEventId = mappedAlarms.groupBy {
                "${it.eventId}_${it.prdName}"
            }
            appAlarms.element = alarmsGroupedByEventId.values.toList()
        }.invokeOnCompletion(AllAppAlarmGroupsWithinPeriodFallbackErrorHandler(callback, appAlarms))
    }

    /**
     * Acts as an upsert keyed by address: the first stored row for the PRD is overwritten with the
     * three indices from prdAllInfo, and a new row is inserted only when none exists. The read and
     * the write are separate DAO calls, and when several rows share the address only the first is
     * updated.
     */
    fun saveAppEventIndicesData(address: String, prdAllInfo: PrdAllInfo) {
        scope().launch {
            val currentRecord = appEventIndicesDataDao().getForPrd(address).firstOrNull()
            if(currentRecord == null) {
                appEventIndicesDataDao().insert(
                        AppEventIndicesData(
                                prdAddress = address,
                                prevLastEventIndex = prdAllInfo.prevLastEventIndex,
                                startEventHistoryIndex = prdAllInfo.startEventHistoryIndex,
                                remainingEventHistoryIndex = prdAllInfo.remainingEventHistoryIndex
                        )
                )
            } else {
                // The fields are copied onto the loaded entity so it keeps its primary key and
                // update touches that same row.
                currentRecord.prevLastEventIndex = prdAllInfo.prevLastEventIndex
                currentRecord.startEventHistoryIndex = prdAllInfo.startEventHistoryIndex
                currentRecord.remainingEventHistoryIndex = prdAllInfo.remainingEventHistoryIndex

                appEventIndicesDataDao().update(currentRecord)
            }
        }
    }

    fun getAppEventIndicesData(address: String, callback: (AppEventIndicesData?) -> Unit) {
        val appEventIndicesData = Ref.ObjectRef<AppEventIndicesData?>()
        scope().async {
            // firstOrNull yields null when the PRD has no row; the holder then stays null and the
            // callback gets null rather than an empty record.
            val result = appEventIndicesDataDao().getForPrd(address).firstOrNull()
            result?.let {
                appEventIndicesData.element = it
            }
        }.invokeOnCompletion(AppEventIndicesDataCallback(callback, appEventIndicesData))
    }

    fun getTotalDoseRateForRange(startMillis: Long, endMillis: Long, callback: (Int) -> Unit) {
            // IntRef starts at 0, which is the count handed on if the loader never sets it.
            val total = Ref.IntRef()
            scope().async {
                loadTotalDoseRateForRange(total, this@AccuradDb, startMillis, endMillis)
            }.invokeOnCompletion(TotalDoseRateCallback(callback, total))
    }

    /**
     * The count comes from getTotalForRange and the list from a second query, so total is not
     * taken from the list size. The second query is queued on the DB thread once the total has
     * reached the main thread, and the callback is posted back there.
     */
    fun getDoseRatesForRange(
            startMillis: Long,
            endMillis: Long,
            callback: (Int, List<DoseRate>) -> Unit
    ) {
        val doseRates = Ref.ObjectRef<MutableList<DoseRate>>().apply { element = mutableListOf() }
        getTotalDoseRateForRange(startMillis, endMillis,
                DoseRatesRangeTotalHandler(Ref.IntRef(), this, startMillis, endMillis, doseRates, callback))
    }

    /**
     * Builds a down-sampled series for one address. Readings are loaded, regrouped by time gaps,
     * bucketed into doseSegmentInterval-wide segments and thinned to one or two readings per
     * segment. They are then converted to Alarm objects for the callback.
     */
    fun getDoseRatesForRange(
            address: String,
            startMillis: Long,
            endMillis: Long,
            doseSegmentInterval: Long,
            callback: (Int, List<Alarm>) -> Unit
    ) {
        val total = Ref.IntRef()
        val doseRates = Ref.ObjectRef<List<Alarm>>().apply { element = emptyList() }

        scope().async {
            // Between iterations timestampDiff holds the previous reading's end time, and briefly
            // the gap; groupName carries the last assigned group so consecutive readings share it.
            var timestampDiff: Long = 0
            var groupName: String = "dr_1"
            var groupNameIterator: Int = 1

            val loadedDoseRates = doseRateDao().getRangeForGraph(
                    address, startMillis, endMillis
            ).sortedWith(DoseRateEndComparator<DoseRate>())

            // With no rows loaded, the holders keep 0 and an empty list for the callback.
            if(loadedDoseRates.isNotEmpty()) {
                // A gap of 10 s or more between readings starts a new group
                loadedDoseRates.forEach { doseRate ->
                    timestampDiff = abs(doseRate.timestampEnd - timestampDiff)
                    if(doseRate.groupId.startsWith("dr_")) {
                        if(timestampDiff >= 10000) {
                            // Example: readings ending at 20000, 25000 and 40000 give gaps of
                            // 20000, 5000 and 15000, so they get dr_2, dr_2 and dr_3. These
                            // groupId changes stay in memory; nothing here writes them back.
                            groupName = "dr_${++groupNameIterator}"
                        }
                        doseRate.groupId = groupName
                    }
                    timestampDiff = doseRate.timestampEnd
                    groupName = doseRate.groupId
                }
                val filteredDoseRates: MutableList<DoseRate> = mutableListOf<DoseRate>()

                // Per segment keep the highest reading and the first reading tied to an event
                val segments = loadedDoseRates.groupBy { (it.timestampEnd - startMillis) / doseSegmentInterval }
                segments.entries.forEach { entry ->
                    val rates = entry.value

                    // groupBy never makes an empty group, so first() has an element. When several
                    // readings share the top value, firstOrNull keeps the earliest one in sorted
                    // order.
                    val maxValue = rates.fold(rates.first().doseValue_uSv_h) { max, rate -> maxOf(max, rate.doseValue_uSv_h) }
                    val maxRate = rates.firstOrNull { rate -> rate.doseValue_uSv_h == maxValue } ?: return@forEach
                    filteredDoseRates.add(maxRate)

                    // eventId > 0 marks a reading tied to an event. If that first event reading is
                    // also the top reading, it is added a second time and counted twice in total.
                    val ratesWithAlarms = rates.filter { rate -> rate.eventId > 0 }
                    ratesWithAlarms.firstOrNull()?.let { filteredDoseRates.add(it) }
                }

                // The final sort is by end time, latest first. total counts the kept readings, not
                // the rows loaded.
                val mappedDoseRates = filteredDoseRates.map {
                    someDoseRate ->
                            someDoseRate.toAlarm()
                }.toMutableList().sortedWith(AlarmEndDescendingComparator<Alarm>())


                doseRates.element = mappedDoseRates
                total.element = doseRates.element.size
            }
        }.invokeOnCompletion(DoseRatesAlarmsCompletion(callback, total, doseRates))
    }

    /**
     * Uses the same time-gap regrouping as the Alarm overload, after dropping readings that are
     * not flagged shouldDraw or have a zero latitude or longitude. Each gap-separated run gets a
     * fresh random UUID, and no per-segment thinning is done.
     */
    fun getDoseRatesForLocationRange(
            address: String,
            startMillis: Long,
            endMillis: Long,
            doseSegmentInterval: Long,
            callback: (Int, List<DoseRate>) -> Unit
    ) {
        val total = Ref.IntRef()
        val doseRates = Ref.ObjectRef<List<DoseRate>>().apply { element = emptyList() }

        scope().async {
            var timestampDiff: Long = 0
            var groupName: String = "dr_1"
            var groupNameIterator: Int = 1
            // The starting id covers the first run; a new UUID replaces it whenever the gap rule
            // starts a new graph.
            var graphId = UUID.randomUUID().toString()

            val loadedDoseRates = doseRateDao().getRangeForGraph(address, startMillis, endMillis).filter {
                it.shouldDraw &&
                it.latitude != 0.0 &&
                it.longitude != 0.0
            }.sortedWith(DoseRatesForLocationRangeSortedByComparator<DoseRate>())

            if(loadedDoseRates.isNotEmpty()) {
                // A gap of more than 10 s between readings starts a new graph
                loadedDoseRates.forEach { doseRate ->
                    timestampDiff = abs(doseRate.timestampEnd - timestampDiff)
                    if(doseRate.groupId.startsWith("dr_")) {
                        // This is a strict greater-than, so a gap of exactly 10000 ms keeps the
                        // same graph here, while the other two grouping loops split on it.
                        if(timestampDiff > 10000) {
                            groupName = "dr_${++groupNameIterator}"
                            graphId = UUID.randomUUID().toString()
                        }
                        // Both fields take the UUID rather than groupName, so every reading in one
                        // run shares one id in each field.
                        doseRate.groupId = graphId
                        doseRate.graphId = graphId
                    }
                    timestampDiff = doseRate.timestampEnd
                    groupName = doseRate.groupId
                }

                // After grouping, the list is sorted again with a second comparator; total is the
                // number of readings that passed the filter.
                doseRates.element = loadedDoseRates.sortedWith(DoseRatesForLocationRangeComparator<DoseRate>())
                total.element = doseRates.element.size
            }
        }.invokeOnCompletion(DoseRatesForLocationRangeCallback(callback, total, doseRates))
    }

    /**
     * Blocks like getAppAlarmWithEventId and returns the empty starting list if the loader stores
     * nothing.
     */
    fun getDoseRatesForSupervisionEvent(
            address: String,
            startMillis: Long,
            endMillis: Long
    ): List<DoseRate> {
        return runBlocking {
            val result = Ref.ObjectRef<List<DoseRate>>().apply { element = emptyList() }
            val job = scope().launch {
                loadDoseRatesForSupervisionEvent(this@AccuradDb, address, startMillis, endMillis, result)
            }
            job.join()
            result.element
        }
    }

    /**
     * Blocks like getAppAlarmWithEventId and returns null unless the fetcher stores a reading
     * matching the address, event id and start time.
     */
    fun getDoseRateForSupervisionEvent(
            prdAddress: String,
            eventId: Int,
            timestampStart: Long
    ): DoseRate? {
        return runBlocking {
            val result = Ref.ObjectRef<DoseRate?>()
            val job = scope().launch {
                DoseRateForSupervisionEventFetcher(result, this@AccuradDb, prdAddress, eventId, timestampStart).fetch()
            }
            job.join()
            result.element
        }
    }

    abstract fun appAlarmPhotoDao(): AppAlarmPhotoDao
    fun getPhotosForAlarm(alarmId: Int, callback: (List<AppAlarmPhoto>) -> Unit) {
        // The empty list is the starting value the completion sees if the loader never replaces
        // it.
        val alarmPhotos = Ref.ObjectRef<List<AppAlarmPhoto>>().apply { element = emptyList() }
        scope().async {
            loadPhotosForAlarm(alarmPhotos, this@AccuradDb, alarmId)
        }.invokeOnCompletion(PhotosForAlarmCompletion(callback, alarmPhotos))
    }

    abstract fun appAlarmNoteDao(): AppAlarmNoteDao
    fun getNotesForAlarm(alarmId: Int, callback: (List<AppAlarmNote>) -> Unit) {
        // Same holder pattern as getPhotosForAlarm, for notes.
        val alarmNotes = Ref.ObjectRef<List<AppAlarmNote>>().apply { element = emptyList() }
        scope().async {
            loadNotesForAlarm(alarmNotes, this@AccuradDb, alarmId)
        }.invokeOnCompletion(NotesForAlarmCompletion(callback, alarmNotes))
    }

    /**
     * A path already stored for the alarm is not stored again.
     */
    fun savePhotoForAlarm(
            alarmId: Int,
            alarmStartedOn: Long,
            paths: List<String>
    ) {
        scope().launch {
            // Resolves to the four-argument savePhotoForAlarm that takes the database, not to this
            // method, because the parameter types and their order differ.
            savePhotoForAlarm(paths, this@AccuradDb, alarmId, alarmStartedOn)
        }
    }

    fun deletePhotoForAlarm(alarmId: Int, path: String) {
        scope().launch {
            // Matching is by both alarm id and path, so the same path stored under another alarm
            // stays.
            appAlarmPhotoDao().delete(alarmId, path)
        }
    }

    fun saveNotesForAlarm(alarmId: Int, content: String) {
        scope().launch {
            // This is an exact-content check: an identical note for the same alarm is skipped,
            // while any difference in text, whitespace included, makes a new row. The lookup and
            // the insert are two separate queries.
            if(appAlarmNoteDao().getForAlarmWithContent(alarmId, content).isEmpty()) {
                appAlarmNoteDao().insert(AppAlarmNote(
                        alarmId = alarmId,
                        content = content
                ))
            }
        }
    }

    fun deleteNotesForAlarm(alarmId: Int, content: String) {
        scope().launch {
            // Removes only notes of this alarm whose content matches; deleteAllNotesForAlarm below
            // drops every note of the alarm.
            appAlarmNoteDao().deleteForAlarm(alarmId, content)
        }
    }

    fun deleteAllNotesForAlarm(alarmId: Int) {
        scope().launch {
            appAlarmNoteDao().deleteAllForAlarm(alarmId)
        }
    }

    abstract fun appAlarmShareDao(): AppAlarmShareDao
    abstract fun appAlarmShareNoteDao(): AppAlarmShareNoteDao
    abstract fun appAlarmSharePhotoDao(): AppAlarmSharePhotoDao
    abstract fun appAlarmShareRecipientDao(): AppAlarmShareRecipientDao

    /**
     * Records one share. It writes a share row marked sent with the current time, one recipient
     * row per contact, one photo row per path tagged with alarmStartedOn and at most one note row,
     * then marks every alarm row with alarmId as sent. Empty contacts or photos add no rows; a
     * null notes adds no note, but an empty string does.
     */
    fun saveAlarmShare(
            alarmId: Int,
            alarmStartedOn: Long,
            contacts: List<String>,
            photos: List<String> = mutableListOf(),
            notes: String? = null) {

        scope().launch {
            // insert returns the new row id as a Long; toInt narrows it for the child rows, which
            // holds while ids stay below Int.MAX_VALUE.
            val shareId = appAlarmShareDao().insert(
                    AppAlarmShare(
                            alarmId = alarmId,
                            timestamp = System.currentTimeMillis(),
                            isSent = true
                    )
            )

            // Each insert is its own DAO call, so if one throws, the rows already written stay and
            // the alarms are not marked sent.
            contacts.forEach {
                appAlarmShareRecipientDao().insert(
                        AppAlarmShareRecipient(
                                appAlarmShareId = shareId.toInt(),
                                contact = it
                        )
                )
            }

            photos.forEach {
                appAlarmSharePhotoDao().insert(
                        AppAlarmSharePhoto(
                                appAlarmShareId = shareId.toInt(),
                                path = it,
                                appAlarmShareStartedOn = alarmStartedOn
                        )
                )
            }

            notes?.let {
                appAlarmShareNoteDao().insert(
                        AppAlarmShareNote(
                                appAlarmShareId = shareId.toInt(),
                                content = it
                        )
                )
            }

            // getWithId returns a list, so every row with that id is updated. No row is updated if
            // the alarm is gone, while the share rows written above remain.
            appAlarmDao().getWithId(alarmId).forEach { alarm ->
                alarm.isSent = true
                appAlarmDao().update(alarm)
            }
        }
    }

    /**
     * Shares are listed by time, latest first. Each contact that passes isValidEmail counts as an
     * email address; every other contact, whatever its form, goes to the phone list. Only the
     * first stored note is used, and an empty string stands for none.
     */
    fun getAlarmShareHistory(alarmId: Int, callback: (List<ShareHistory>) -> Unit) {
        // The coroutine appends to this list directly and the Ref only points at it, so the
        // handler sees whatever was added before the block ended, in share order.
        val shareHistory: MutableList<ShareHistory> = mutableListOf()
        val shareHistoryRef = Ref.ObjectRef<List<ShareHistory>>().apply { element = shareHistory }
        scope().async {
            // Shares with a null id are dropped because their child rows are looked up by id; the
            // shareId?.let below repeats that guard so the id is smart-cast to non-null.
            appAlarmShareDao().getAllForAlarm(alarmId).sortedWith(
                AlarmShareTimestampDescendingComparator<AppAlarmShare>()
            ).filter { share ->
                share.id != null
            }.forEach { share ->
                val shareId = share.id
                shareId?.let {
                    // partition keeps contact order in both lists; a share with no recipients
                    // gives two empty lists.
                    val contacts = appAlarmShareRecipientDao().getAllForAppAlarmShare(it).partition { recipient ->
                        isValidEmail(recipient.contact)
                    }
                    val emailRecipients: MutableList<String> = mutableListOf()
                    val phoneRecipients: MutableList<String> = mutableListOf()

                    emailRecipients.addAll(contacts.first.map { recipient ->
                        recipient.contact
                    })

                    phoneRecipients.addAll(contacts.second.map { recipient ->
                        recipient.contact
                    })

                    val photos = appAlarmSharePhotoDao().getAllForAppAlarmShare(it).map { photo ->
                        photo.path
                    }.toMutableList()

                    val notes = appAlarmShareNoteDao().getAllForAppAlarmShare(it).map { record ->
                        record.content
                    }.firstOrNull()

                    // id is the numeric share id as text; for example, share 12 becomes "12".
                    shareHistory.add(
                            ShareHistory(
                                    id = shareId.toString(),
                                    timestamp = share.timestamp,
                                    emailAddresses = emailRecipients,
                                    phoneNumbers = phoneRecipients,
                                    photos = photos,
                                    notes = notes ?: ""
                            )
                    )
                }
            }
        }.invokeOnCompletion(AlarmShareHistoryErrorHandler(callback, shareHistoryRef))
    }

    abstract fun appGradientMapLocationDao(): AppGradientMapLocationDao

    /**
     * Rows are inserted one at a time; completion is posted to the main looper, as in
     * restoreAppGradientMapLocations.
     */
    fun saveAppGradientMapLocations(
            list: List<AppGradientMapLocation>,
            completion: (() -> Unit)? = null
    ) {
        scope().launch {
            saveAppGradientMapLocations(list, this@AccuradDb, completion)
        }
    }

    /**
     * Loads the locations matching the serial number and addedOn and posts the list to completion
     * on the main thread; the list is empty when nothing matches.
     */
    fun restoreAppGradientMapLocations(
            prdSerialNumber: String,
            addedOn: Long,
            completion: (List<AppGradientMapLocation>) -> Unit) {
        scope().launch {
            val locations = appGradientMapLocationDao().getAll(
                    prdSerialNumber,
                    addedOn
            )

            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.post(RestoreAppGradientMapLocationsRunnable(completion, locations))
        }
    }

    fun clearAppGradientMapLocations() {
        scope().launch {
            // Deletes every stored location, for all devices.
            appGradientMapLocationDao().deleteAll()
        }
    }

    /**
     * Reads readings through getByAddedOn and keeps drawable ones that have coordinates, a
     * nonempty drawingSessionId and a nonzero addedOn. It converts them to gradient-map locations
     * stamped with serialNumber, and total is the size of the converted list. There is no gap
     * regrouping or segment thinning here.
     */
    fun getAppGradientMapLocations(
            address: String,
            serialNumber: String,
            startMillis: Long,
            endMillis: Long,
            callback: (Int, List<AppGradientMapLocation>) -> Unit) {
        val total = Ref.IntRef()
        val doseRates = Ref.ObjectRef<List<AppGradientMapLocation>>().apply { element = emptyList() }

        scope().async {
            val loadedDoseRates = doseRateDao().getByAddedOn(address, startMillis, endMillis).filter {
                it.shouldDraw && it.latitude != 0.0 && it.longitude != 0.0 && it.drawingSessionId.isNotEmpty() && it.addedOn != 0L
            }.sortedWith(AppGradientMapLocationsSortedByComparator<DoseRate>())

            doseRates.element = loadedDoseRates.toAppGradientMapLocations(serialNumber)
            total.element = doseRates.element.size

        }.invokeOnCompletion(AppGradientMapLocationsCallback(callback, total, doseRates))
    }

    /**
     * Regroups readings by time gaps as in getDoseRatesForRange, giving each run a new UUID graph
     * id and setting groupId to the dr_ name. It then keeps one reading per doseSegmentInterval
     * segment, converts those to locations with serialNumber and sorts them again.
     */
    fun getAppGradientMapLocations2(
            address: String,
            serialNumber: String,
            startMillis: Long,
            endMillis: Long,
            doseSegmentInterval: Long,
            callback: (Int, List<AppGradientMapLocation>) -> Unit) {
        val total = Ref.IntRef()
        val doseRates = Ref.ObjectRef<List<AppGradientMapLocation>>().apply { element = emptyList() }

        scope().async {
            var timestampDiff: Long = 0
            var groupName: String = "dr_1"
            var groupNameIterator: Int = 1
            var graphId = UUID.randomUUID().toString();

            val loadedDoseRates = doseRateDao().getRangeForGraph(address, startMillis, endMillis).filter {
                it.shouldDraw &&
                        it.latitude != 0.0 &&
                        it.longitude != 0.0
            }.sortedWith(AppGradientMapLocations2SortedByComparator<DoseRate>())

            if(loadedDoseRates.isNotEmpty()) {
                // A gap of 10 s or more between readings starts a new group and graph
                loadedDoseRates.forEach { doseRate ->
                    timestampDiff = abs(doseRate.timestampEnd - timestampDiff)
                    if(doseRate.groupId.startsWith("dr_")) {
                        // Example: readings ending 10000 ms apart are split into two groups and
                        // two graphs here.
                        if(timestampDiff >= 10000) {
                            groupName = "dr_${++groupNameIterator}"
                            graphId = UUID.randomUUID().toString()
                        }
                        doseRate.groupId = groupName
                        doseRate.graphId = graphId
                    }
                    timestampDiff = doseRate.timestampEnd
                    groupName = doseRate.groupId
                }
                val filteredDoseRates: MutableList<DoseRate> = mutableListOf<DoseRate>()

                // Per segment keep the reading with the best (lowest) location accuracy
                val segments = loadedDoseRates.groupBy { (it.timestampEnd - startMillis) / doseSegmentInterval }
                segments.entries.forEach { entry ->
                    val rates = entry.value

                    // Ties go to the first reading in sorted order; for example, accuracies 8, 5
                    // and 5 keep the second reading.
                    val minValue = rates.fold(rates.first().accuracy) { min, rate -> minOf(min, rate.accuracy) }
                    val bestRate = rates.firstOrNull { rate -> rate.accuracy == minValue } ?: return@forEach
                    filteredDoseRates.add(bestRate)
                }

                doseRates.element = filteredDoseRates.toAppGradientMapLocations(serialNumber).sortedWith(AppGradientMapLocations2AddedOnComparator<AppGradientMapLocation>())
                total.element = doseRates.element.size
            }
        }.invokeOnCompletion(AppGradientMapLocations2Callback(callback, total, doseRates))
    }

    abstract fun appEventIndicesDataDao(): AppEventIndicesDataDao

    abstract fun rawExecutorDao(): RawExecutorDao

    abstract fun spirViewQueueItemDao(): SPIRViewQueueItemDao
    abstract fun spirViewSessionDataDao(): SPIRViewSessionDataDao
    /**
     * Both tables are cleared in one block on the database thread, session data first, then queue
     * items.
     */
    fun clearSPIRViewData() {
        scope().launch {
            spirViewSessionDataDao().clear()
            spirViewQueueItemDao().clear()
        }
    }

    companion object {
        /**
         * This is the database file name; Room and DbHelper.encrypt both get it, so they work on
         * the same file.
         */
        private const val DB_NAME = "AccuradDbE"

        /**
         * Double-checked creation: the outer null test skips locking once the instance is built,
         * and the second test inside synchronized stops two threads that both saw null from
         * building two instances.
         */
        fun getInstance(context: Context): AccuradDb? {
            if(accuradDb == null) {
                synchronized(AccuradDb::class) {
                    if(accuradDb != null) return accuradDb
                    // getBytes turns the chars into the key bytes handed to SupportFactory.
                    val passphrase: ByteArray = SQLiteDatabase.getBytes(getDbPassphrase(context).toCharArray())
                    val factory = SupportFactory(passphrase)
                    // Runs before Room opens the file, and only while the instance is being
                    // created under the lock.
                    DbHelper.encrypt(context, DB_NAME)

                    // applicationContext keeps the shared instance from holding on to an Activity.
                    // Room applies the migrations in order from the stored version up to 23 and
                    // throws on first open if no path exists. On a downgrade, where the stored
                    // version is above 23, Room drops and recreates every table instead of
                    // throwing, losing their data.
                    accuradDb = Room.databaseBuilder(
                        context.applicationContext,
                        AccuradDb::class.java,
                        DB_NAME
                    )
                    .openHelperFactory(factory)
                    .addMigrations(
                            MIGRATION_1_2,
                            MIGRATION_2_3,
                            MIGRATION_3_4,
                            MIGRATION_4_5,
                            MIGRATION_5_6,
                            MIGRATION_6_7,
                            MIGRATION_7_8,
                            MIGRATION_8_9,
                            MIGRATION_9_10,
                            MIGRATION_10_11,
                            MIGRATION_11_12,
                            MIGRATION_12_13,
                            MIGRATION_13_14,
                            MIGRATION_14_15,
                            MIGRATION_15_16,
                            MIGRATION_16_17,
                            MIGRATION_17_18,
                            MIGRATION_18_19,
                            MIGRATION_19_20,
                            MIGRATION_20_21,
                            MIGRATION_21_22,
                            MIGRATION_22_23
                    )
                    .fallbackToDestructiveMigrationOnDowngrade()
                    .build()
                }
            }
            return accuradDb
        }
    }
}
