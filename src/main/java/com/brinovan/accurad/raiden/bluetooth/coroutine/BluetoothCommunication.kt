/*
 * Manages a streaming session with a connected PRD Bluetooth peripheral. startCommunicating opens
 * a channel and runs readAll, then starts a polling loop on a single-thread dispatcher. Each loop
 * tick runs the queued prioritized operations in FIFO order, then runWatchdog. runWatchdog reads a
 * combined measurement and battery parameter, broadcasts changed battery, dose-rate, unit and
 * discreet-mode values, tracks alarm and warning bits, and polls dose records every three minutes.
 * Session state lives in file-level variables shared by all functions, and
 * closeCommunicationChannel nulls the cached values so the next session broadcasts them again.
 */
package com.brinovan.accurad.raiden.bluetooth.coroutine

import android.annotation.SuppressLint
import android.content.Context
import com.brinovan.accurad.raiden.models.PrdCommunicationPhase
import com.brinovan.accurad.raiden.models.datatransferobject.Battery
import com.brinovan.accurad.raiden.models.datatransferobject.DoseMeasureUnit
import com.brinovan.accurad.raiden.models.datatransferobject.MergedMeasurement
import com.brinovan.accurad.raiden.models.datatransferobject.PrdStateRecord
import com.brinovan.accurad.raiden.models.datatransferobject.SedPrd15KevMergedMeasurementBattery
import com.brinovan.accurad.raiden.models.datatransferobject.SystemState.SYSTEM_STATE_BLE_FAILURE
import com.brinovan.accurad.raiden.models.datatransferobject.SystemState.SYSTEM_STATE_DANGER
import com.brinovan.accurad.raiden.models.datatransferobject.SystemState.SYSTEM_STATE_DISCREET
import com.brinovan.accurad.raiden.models.datatransferobject.SystemState.SYSTEM_STATE_E2P_FAILURE
import com.brinovan.accurad.raiden.models.datatransferobject.SystemState.SYSTEM_STATE_HIGH_ALARM
import com.brinovan.accurad.raiden.models.datatransferobject.SystemState.SYSTEM_STATE_LOW_ALARM
import com.brinovan.accurad.raiden.models.datatransferobject.SystemState.SYSTEM_STATE_LOW_POWER
import com.brinovan.accurad.raiden.models.datatransferobject.SystemState.SYSTEM_STATE_SENSOR_FAILURE
import com.brinovan.accurad.raiden.models.datatransferobject.convertToRoentgen
import com.brinovan.accurad.raiden.models.datatransferobject.symbol
import com.brinovan.accurad.raiden.models.datatransferobject.toPrdTimeZone
import com.brinovan.accurad.raiden.shared.PrdAllInfo
import com.brinovan.accurad.raiden.shared.PrdUtils
import com.brinovan.accurad.raiden.shared.getBoolDebugSetting
import com.brinovan.accurad.raiden.shared.isDebug
import com.brinovan.accurad.raiden.shared.isInAlarmState
import com.brinovan.accurad.raiden.shared.log
import com.brinovan.accurad.raiden.shared.notifyOnClosedCommunication
import com.brinovan.accurad.raiden.shared.notifyOnCommunicating
import com.brinovan.accurad.raiden.shared.notifyOnFailedToCommunicate
import com.brinovan.accurad.raiden.shared.notifyOnOpenedCommunication
import com.brinovan.accurad.raiden.shared.notifyOnPrdDateTimeSyncCheckRequested
import com.brinovan.accurad.raiden.shared.notifyOnUpdatedBatteryMilliVoltage
import com.brinovan.accurad.raiden.shared.notifyOnUpdatedBatteryPercentage
import com.brinovan.accurad.raiden.shared.notifyOnUpdatedDiscreetModeUsability
import com.brinovan.accurad.raiden.shared.notifyOnUpdatedDoseRate
import com.brinovan.accurad.raiden.shared.notifyOnUpdatedUnitOfMeasure
import com.brinovan.accurad.raiden.shared.notifyPrdOnWarningStateChanged
import java.util.concurrent.CancellationException
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel

/**
 * Debug setting key; while its boolean is on, runWatchdog inflates each read dose rate and sets
 * the danger bit in the read state.
 */
const val SIMULATE_DANGER_DOSE = "DebugUtil.Preferences.Simulate.Danger.Dose"
private const val PRD_COMMS_PREFERENCES = "BluetoothCommunication.Preferences"
/**
 * Key behind the Context overloads of initialAlarmRead; it is separate from the in-memory
 * initialPrdAlarmRead flag, and neither setter updates the other.
 */
private const val PREF_IS_INITIAL_ALARM_READ = "${PRD_COMMS_PREFERENCES}.Is.Initial.Alarm.Read"
/**
 * Milliseconds between dose reads in runWatchdog: 1000 while prdInfo reports an alarm state and
 * 1500 otherwise, each shortened by the accumulated streaming delay.
 */
const val DOSE_EXPIRY_ALARM = 1000L
const val DOSE_EXPIRY_FOREGROUND = 1500L
const val DOSE_EXPIRY_BACKGROUND = 5000L
private var initialPrdAlarmRead = true

private var communicationPhase = PrdCommunicationPhase.COMMUNICATION_CLOSED

/**
 * One thread runs the whole streaming loop, so prioritized operations and watchdog runs started by
 * the loop never overlap.
 */
private val commDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

/**
 * Holds the streaming loop jobs; startStreaming treats any active job in this list as a loop that
 * is already running.
 */
private val commDispatcherJobs: MutableList<Job> = mutableListOf()
private val communicatorScope = CoroutineScope(Job() + commDispatcher)

/**
 * FIFO queue filled by IO coroutines and emptied by the streaming loop; adds, removals and clears
 * hold the list's own lock.
 */
private val prioritizedOperations: MutableList<StreamingPrioritizedOperation> = mutableListOf()

private const val STREAMING_INTERVAL = 500L

/**
 * Non-null only between openCommunicationChannel and closeCommunicationChannel; startStreaming
 * refuses to start without it.
 */
private var communicationChannel: Channel<ByteArray>? = null
private var isCommunicationOpened = false

/**
 * Cached last-broadcast values; null means nothing was broadcast since the last close, so the
 * first accepted watchdog read broadcasts each of them.
 */
private var prdSerialNumber: String? = null
private var unitOfMeasure: DoseMeasureUnit? = null
private var isDiscreetModeEnabled: Boolean? = null
private var doseRate: Double? = null
/**
 * Grows by 100 on each simulated-danger read and returns to 10 when simulation is off, so
 * successive simulated dose rates are multiplied by 10, 110, 210 and so on.
 */
private var doseMultiplier = 10.0
private var batteryPercentage: Int? = null
private var batteryMilliVolt: Int? = null
/**
 * Cleared by startStreaming, so the first completed dose read after each streaming start requests
 * one date-time sync check.
 */
private var isPrdDateTimeChecked = false

/**
 * Three minutes between dose record polls; resetLastDoseRecordRead sets the timestamp to 0, so the
 * next watchdog run polls at once if prdInfo.shouldPollDoseRecords allows it.
 */
const val DOSE_RECORD_EXPIRY = 180000L
private var lastDoseRecordRead = 0L

/**
 * Keeps readLastEventSummary from being entered a second time while a summary read is in progress.
 */
private var isReadingAlarms = false
/**
 * Holds the last computed warning state, not the alarm bits, so the warning broadcast is sent only
 * when that state flips.
 */
private var hasPreviousAlarmState = false

/**
 * One record per alarm level; runWatchdog latches hasUnloadedRecord when a level's bit appears and
 * clears all latches after the event summary is read.
 */
private var prdStateRecords = listOf(
    PrdStateRecord(SYSTEM_STATE_LOW_ALARM, false, false),
    PrdStateRecord(SYSTEM_STATE_HIGH_ALARM, false, false),
    PrdStateRecord(SYSTEM_STATE_DANGER, false, false),
)

/**
 * While true, the loop skips runWatchdog and runWatchdog itself returns at once.
 */
var isStreamingPaused = false
/**
 * Set at the start of runWatchdog and cleared by the loop after the call and by cleanCommDispatch;
 * while true, the loop starts no further watchdog run.
 */
var isRunningWatchdog = false
var lastDoseRead = 0L
/**
 * lastPoll is the end time of the previous watchdog run; totalStreamingDelay adds up lateness
 * between runs until a dose read resets it.
 */
private var lastPoll = 0L
private var totalStreamingDelay = 0L

fun initialAlarmRead() = initialPrdAlarmRead

/**
 * Reads the persisted flag and returns true when it was never written.
 */
fun initialAlarmRead(context: Context) : Boolean {
    val preferences = context.getSharedPreferences(PRD_COMMS_PREFERENCES, Context.MODE_PRIVATE)
    return preferences.getBoolean(PREF_IS_INITIAL_ALARM_READ, true)
}

fun setInitialAlarmRead(value: Boolean) {
    initialPrdAlarmRead = value
}

/**
 * apply() writes to disk in the background, but reads through the same preferences already see the
 * new value.
 */
fun setInitialAlarmRead(context: Context, value: Boolean) {
    val preferences = context.getSharedPreferences(PRD_COMMS_PREFERENCES, Context.MODE_PRIVATE)
    preferences.edit().run {
        putBoolean(PREF_IS_INITIAL_ALARM_READ, value)
        apply()
    }
}

fun setPrdCommunicationPhase(phase: PrdCommunicationPhase) {
    communicationPhase = phase
}

fun getPrdCommunicationPhase() = communicationPhase

/**
 * JvmName gives this getter a JVM name that does not clash with the getPrdCommunicationPhase()
 * function.
 */
@get:JvmName("prdCommunicationPhase")
val prdCommunicationPhase get() = communicationPhase

fun isDiscreetModeEnabled(): Boolean? = isDiscreetModeEnabled

fun isDiscreetModeEnabled(value: Boolean?) {
    isDiscreetModeEnabled = value
}

fun prdSerialNumber(): String? = prdSerialNumber

fun prdSerialNumber(string: String?) {
    prdSerialNumber = string
}

/**
 * The add runs in a new IO coroutine, so the operation may not be queued yet when this returns;
 * the loop runs it before its next watchdog run.
 */
fun registerStreamingPrioritizedOperation(info: StreamingPrioritizedOperation) {
    CoroutineScope(Dispatchers.IO).launch {
        synchronized(prioritizedOperations) { prioritizedOperations.add(info) }
    }
}

@SuppressLint("MissingPermission")
fun startCommunicating(context: Context): Boolean {
    if (isDebug) log("Will start communicating")
    val prd = connectedPrdPeripheral()
    val prdMacAddress = prd?.address ?: ""
    val prdName = prd?.name ?: ""

    // Broadcast communication intent
    notifyOnCommunicating(context, prdMacAddress, prdName)

    // An already open channel is kept as it is, and operations queued for an earlier session are
    // dropped.
    openCommunicationChannel()
    clearPrioritizedOperations()

    var isOkayNewNewNew = false

    // readAll runs on bluetoothScope; its result goes into the local flag, which the completion
    // handler reads.
    val newReadAllDispatcherJob = bluetoothScope.launch {
        isOkayNewNewNew = readAll(context)
    }
    addDispatcherJob(newReadAllDispatcherJob)

    // The handler runs whether readAll finished, threw or was cancelled; in the last two cases the
    // flag stays false and the failure broadcast is sent, even if streaming started.
    newReadAllDispatcherJob.invokeOnCompletion {
        val isOkayStartStreaming = startStreaming(context)

        if (isOkayNewNewNew && isOkayStartStreaming) {
            // Broadcast opened-communication intent
            notifyOnOpenedCommunication(context, prdMacAddress, prdName)
        } else {
            // Broadcast failed-to-communicate intent
            notifyOnFailedToCommunicate(context, prdMacAddress, prdName)
        }
    }

    return true
}

fun isCommunicationOpenedOnPrdPeripheral() = isCommunicationOpened

/**
 * Returns false when no channel is open; otherwise closes it, marks communication closed and nulls
 * the cached values. No loop job is cancelled here; the loop keeps running while connection()
 * reports connected.
 */
fun closeCommunicationChannel(context: Context): Boolean {
    return communicationChannel?.let { channel ->
        channel.close(CancellationException("Closing communication channel"))
        isCommunicationOpened = false
        communicationChannel = null
        unitOfMeasure = null
        batteryPercentage = null
        batteryMilliVolt = null
        doseRate = null
        isDiscreetModeEnabled = null
        prdSerialNumber = null

        if (isDebug) log("Communication channel CLOSED")

        val prd = connectedPrdPeripheral()
        val prdMacAddress = prd?.address ?: ""
        val prdName = prd?.name ?: ""

        // Broadcast closed-communication intent
        notifyOnClosedCommunication(context, prdMacAddress, prdName)

        true
    } ?: false
}

/**
 * Returns the cached dose rate before any unit conversion, or null before the first accepted read
 * of a session.
 */
fun lastDoseRateUpdateInMicroSv() = doseRate?.toFloat()

fun currentUnitOfMeasure() = unitOfMeasure

fun resetLastDoseRecordRead() {
    lastDoseRecordRead = 0L
}

/**
 * Channel() creates a rendezvous channel with no buffer; returns false and keeps the old channel
 * if one exists.
 */
private fun openCommunicationChannel(): Boolean {
    if (communicationChannel != null) {
        return false
    }

    communicationChannel = Channel()
    if (isDebug) log("Communication channel OPENED")
    return true
}

/**
 * Called once per loop tick on the streaming thread. Its early returns skip the bookkeeping at the
 * end, so lastPoll and lastDoseRead stay unchanged and the next tick tries the read again.
 */
suspend fun runWatchdog(context: Context, prdInfo: PrdAllInfo) {
    isRunningWatchdog = true

    // Returns with isRunningWatchdog still true; the loop clears it after the call.
    if (isStreamingPaused) return

    val currentTime = System.currentTimeMillis()

    val currentStreamingDelay: Long

    val lastPollDiff = currentTime - lastPoll

    // Example: a lastPoll 1200 ms ago adds 700 ms, the time past the 500 ms interval; a lastPoll
    // 300 ms ago adds all 300 ms.
    if (lastPollDiff >= STREAMING_INTERVAL) {
        currentStreamingDelay = lastPollDiff - STREAMING_INTERVAL
    } else {
        currentStreamingDelay = lastPollDiff
    }

    totalStreamingDelay += currentStreamingDelay

    val expiry = if(prdInfo.isInAlarmState()) DOSE_EXPIRY_ALARM else DOSE_EXPIRY_FOREGROUND

    val timeDiff = abs(currentTime - lastDoseRead)
    // Accumulated delay lowers the threshold: with the 1500 ms foreground expiry and 600 ms
    // accumulated, a read happens once 900 ms have passed since the last dose read.
    val shouldRead = timeDiff >= expiry - totalStreamingDelay

    if (shouldRead) {
        // readParameter may return null; then the default state set next is used for the alarm
        // records, and the method returns before any broadcast.
        val sedPrd15KevMergedMeasurementBattery = readParameter(SedPrd15KevMergedMeasurementBattery())
        //TODO check if the parameter can be an outside property and use a copy before assigning

        var currentState = 1 shl 30
        var isThereDischargedBattery = false

        sedPrd15KevMergedMeasurementBattery?.let {
            // The simulation changes the read object itself, so the inflated dose rate and the
            // danger bit reach prdInfo and every check below.
            if (getBoolDebugSetting(SIMULATE_DANGER_DOSE)) {
                log("runWatchdog simulateDangerDose multiplier=$doseMultiplier")
                it.mergedMeasurement.meas.doseRate *= doseMultiplier

                it.state = it.state or SYSTEM_STATE_DANGER.value

                doseMultiplier += 100
            } else {
                doseMultiplier = 10.0
            }

            // Stored on prdInfo before the gate below, so prdInfo keeps the newest reading even
            // when no broadcast follows.
            prdInfo.sedPrd15KevMergedMeasurementBattery = it
            currentState = it.state
            // Bit 0 of the battery state marks a discharged battery, which counts as a warning
            // below.
            isThereDischargedBattery = (it.battery.state and 1) > 0
        }

        // Uses the reading stored on prdInfo, which is the previous one when this read returned
        // null, converted with the time zone from prdInfo's HMI date time.
        val readingTime =
            prdInfo.sedPrd15KevMergedMeasurementBattery.sedPrd15Kev.measurement.dateTime.toDate(
                toPrdTimeZone(prdInfo.hmiParams.dateTime.timezone).timeZone
            )

        // hasNewAlarm mirrors the current bit. While a record is not latched, each read rewrites
        // startTimestamp; once its bit is seen the latch holds, keeping the time of the first
        // reading that showed the alarm.
        for (record in prdStateRecords) {
            record.hasNewAlarm = (currentState and record.type.value) > 0

            if (!record.hasUnloadedRecord) {
                record.hasUnloadedRecord = record.hasNewAlarm
                record.startTimestamp = readingTime.time
            }

            log("runWatchdog ${record.type} hasAlarm=${record.hasNewAlarm}, hasUnloadedRecord=${record.hasUnloadedRecord}")
        }


        val preferenceUnitOfMeasure = prdInfo.unit

        if (isDebug && sedPrd15KevMergedMeasurementBattery == null) {
            log("Could not get SedPrd15Kev, MergedMeasurement, Battery")
        }

        if (sedPrd15KevMergedMeasurementBattery == null) return

        if (isDebug) {
            log("Merged measurement state mask: ${sedPrd15KevMergedMeasurementBattery.mergedMeasurement.state}")
            log("Merged measurement state origin: ${MergedMeasurement.originAsString(sedPrd15KevMergedMeasurementBattery.mergedMeasurement.origin())}")
            log("Battery state(s): ${Battery.existingStatesAsString(sedPrd15KevMergedMeasurementBattery.battery.state)}")
        }

        // Filtered battery values are truncated to Int before they are compared with the cache.
        val updatedBatteryPercentage = sedPrd15KevMergedMeasurementBattery.battery.filtered.percentage.toInt()
        val updatedBatteryMilliVolt = sedPrd15KevMergedMeasurementBattery.battery.filtered.milliVolt.toInt()

        val updatedDoseRate = sedPrd15KevMergedMeasurementBattery.mergedMeasurement.meas.doseRate

        val updatedIsDiscreetModeEnabled = (currentState and SYSTEM_STATE_DISCREET.value) != 0

        // A rejected reading skips every broadcast below and the bookkeeping at the end of the
        // method.
        if (!isOkayToUpdate(sedPrd15KevMergedMeasurementBattery)) {
            if (isDebug) {
                log("Could not process update for battery percentage, unit of measure, and dose rate")
                log("Either merged measurement state origin != ORIGIN_SED_PRD")
                log("Or battery states != setOf(STATE_MEAS_INITIALIZED, STATE_INITIALIZED)")
                log("Battery percentage=$updatedBatteryPercentage")
                log("Dose rate=$updatedDoseRate")
                log("Unit of measure=$preferenceUnitOfMeasure")
            }

            return
        }

        /* This condition is added to avoid unnecessarily updated UI with the same value */
        batteryPercentage?.let { oldBatteryPercentage ->
            if (updatedBatteryPercentage != oldBatteryPercentage) {
                // Reached only when a cached percentage exists and differs; the run branch covers
                // a null cache, so the first accepted read after a close always broadcasts.
                batteryPercentage = updatedBatteryPercentage
                if (isDebug) log("Updated battery percentage: $updatedBatteryPercentage")

                // Broadcast battery percentage update intent
                notifyOnUpdatedBatteryPercentage(context, updatedBatteryPercentage)
            }
        } ?: run {
            batteryPercentage = updatedBatteryPercentage
            if (isDebug) log("Updated battery percentage: $updatedBatteryPercentage")

            // Broadcast battery percentage update intent
            notifyOnUpdatedBatteryPercentage(context, updatedBatteryPercentage)
        }

        /* This condition is added to avoid unnecessarily updated UI with the same value */
        batteryMilliVolt?.let { oldBatteryMilliVolt ->
            if (updatedBatteryMilliVolt != oldBatteryMilliVolt) {
                // Same rule as the percentage: a different whole millivolt value or a null cache
                // triggers the broadcast.
                batteryMilliVolt = updatedBatteryMilliVolt
                if (isDebug) log("Updated battery milliVolt: $updatedBatteryMilliVolt")

                // Broadcast battery milliVolt update intent
                notifyOnUpdatedBatteryMilliVoltage(context, updatedBatteryMilliVolt)
            }
        } ?: run {
            batteryMilliVolt = updatedBatteryMilliVolt
            if (isDebug) log("Updated battery milliVolt: $updatedBatteryMilliVolt")

            // Broadcast battery milliVolt update intent
            notifyOnUpdatedBatteryMilliVoltage(context, updatedBatteryMilliVolt)
        }

        /* This condition is added to avoid unnecessarily updated UI with the same value */
        if (updatedDoseRate != doseRate) {
            // The cache keeps the raw value and only the broadcast is converted; a unit change
            // alone does not resend the dose rate until the reading itself changes.
            doseRate = updatedDoseRate

            val convertedDoseRate =
                when (preferenceUnitOfMeasure) {
                    DoseMeasureUnit.ROENTGEN -> {
                        // Only ROENTGEN is converted; every other unit passes the raw value
                        // through.
                        val temp = convertToRoentgen(updatedDoseRate)
                        temp
                    }
                    else -> updatedDoseRate
                }

            if (isDebug) log("Updated dose rate: $convertedDoseRate ${preferenceUnitOfMeasure.symbol()}/h")

            // Broadcast dose rate update intent
            notifyOnUpdatedDoseRate(context, convertedDoseRate)
        }

        /* This condition is added to avoid unnecessarily updated UI with the same value */
        if (preferenceUnitOfMeasure != unitOfMeasure) {
            // The unit comes from prdInfo rather than from the device reading, so a changed
            // preference is broadcast on the next accepted read.
            if (isDebug) log("Updated dose measure unit: $preferenceUnitOfMeasure, old=$unitOfMeasure")
            unitOfMeasure = preferenceUnitOfMeasure

            // Broadcast unit of measure update intent
            notifyOnUpdatedUnitOfMeasure(context, preferenceUnitOfMeasure)
        }

        /* This condition is added to avoid unnecessarily updated UI with the same value */
        if (updatedIsDiscreetModeEnabled != isDiscreetModeEnabled) {
            // A null cache differs from both true and false, so the first accepted read after a
            // close broadcasts the discreet state.
            if (isDebug) log("Updated discreet mode usability isEnabled=$updatedIsDiscreetModeEnabled")
            isDiscreetModeEnabled = updatedIsDiscreetModeEnabled

            // Broadcast discreet mode update intent
            notifyOnUpdatedDiscreetModeUsability(context, updatedIsDiscreetModeEnabled)
        }

        // True if any of the four failure bits is set or the battery is discharged; for example,
        // only the low-power bit set after a run without warnings gives one warning-changed
        // broadcast.
        val currentHasWarning = (currentState and SYSTEM_STATE_E2P_FAILURE.value) > 0
                || (currentState and SYSTEM_STATE_LOW_POWER.value) > 0
                || (currentState and SYSTEM_STATE_SENSOR_FAILURE.value) > 0
                || (currentState and SYSTEM_STATE_BLE_FAILURE.value) > 0
                || isThereDischargedBattery

        // Only logged below.
        val currentHasE2PFailure = (currentState and SYSTEM_STATE_E2P_FAILURE.value) != 0

        // Broadcast warning state changes
        if (hasPreviousAlarmState != currentHasWarning) {
            notifyPrdOnWarningStateChanged(context)
        }

        hasPreviousAlarmState = currentHasWarning

        if (isDebug) log("runWatchdog hasPrdWarning=$currentHasWarning, hasE2PFailure=$currentHasE2PFailure")

        // The event summary is read once, after every alarm bit has cleared while at least one
        // level is latched; then all latches clear so the next alarm starts a new record.
        if (!prdStateRecords.any { it.hasNewAlarm }
            && prdStateRecords.any { it.hasUnloadedRecord }
            && !isReadingAlarms) {
            isReadingAlarms = true
            readLastEventSummary(context, prdInfo)
            prdStateRecords.forEach {
                it.hasUnloadedRecord = false
            }
            isReadingAlarms = false
        }
    }

    // Runs even when no dose read was due; the timestamp is set before the read, so a failed poll
    // still waits three minutes.
    if (
        abs(currentTime - lastDoseRecordRead) >= DOSE_RECORD_EXPIRY
        && prdInfo.shouldPollDoseRecords) {
        lastDoseRecordRead = currentTime
        readLatestDoseRecords(context, prdInfo)
    }

    val finishTime = System.currentTimeMillis()

    // Reached only when a read was due and was not cut short; clearing the delay sum makes the
    // next threshold the full expiry again.
    if (shouldRead) {
        lastDoseRead = finishTime
        totalStreamingDelay = 0
        log("runWatchdog timeDiff=$timeDiff, currentStreamingDelay=$currentStreamingDelay")

        // Requests one sync check per streaming start, since startStreaming clears the flag.
        if (!isPrdDateTimeChecked) {
            isPrdDateTimeChecked = true
            notifyOnPrdDateTimeSyncCheckRequested(context)
        }
    }

    // Reference point for the next run's delay computation.
    lastPoll = finishTime
}

private fun addCommDispatcherJob(job: Job) = commDispatcherJobs.add(job)

/**
 * Drops the job references without cancelling them, so startStreaming then finds no active job and
 * launches a new loop; returns whether any job was listed.
 */
fun cleanCommDispatch() : Boolean {
    isRunningWatchdog = false
    return if (commDispatcherJobs.isNotEmpty()) {
        commDispatcherJobs.clear()
        true
    } else false
}

fun clearPrioritizedOperations(): Boolean {
    synchronized(prioritizedOperations) { prioritizedOperations.clear() }
    return true
}

/**
 * Returns false without a channel or a connected peripheral address; if a loop job is still
 * active, it only marks communication opened again and re-arms the date-time check.
 */
private fun startStreaming(context: Context): Boolean {
    if (null == communicationChannel) {
        return false
    }

    // Only a job that is still active counts as a running loop. A finished loop, or the list
    // emptied by cleanCommDispatch, lets a later call start a new loop.
    if (commDispatcherJobs.any { it.isActive }) {
        // If already running
        isCommunicationOpened = true
        isPrdDateTimeChecked = false
        return true
    }

    if (isDebug) log("Started streaming")

    val currentPrd = connectedPrdPeripheral()

    // A missing address returns false before any flag changes.
    val prdMac = currentPrd?.address ?: return false

    isCommunicationOpened = true
    isStreamingPaused = false
    isPrdDateTimeChecked = false

    // Starts the delay measurement now, so the first run does not count the idle time before
    // streaming.
    lastPoll = System.currentTimeMillis()

    // prdInfo is fetched once per loop and reused on every tick.
    val prdInfo = PrdUtils.getOrCreatePrdInfo(prdMac)

    addCommDispatcherJob(
        communicatorScope.launch {
            // The loop ends once connection() is null or not connected; the job then completes and
            // no longer counts as active.
            while (connection()?.isConnected == true) {
                // isNotEmpty is checked without the lock, so the locked removeFirstOrNull can
                // still find the list empty and break; operations run in registration order before
                // the watchdog.
                while (prioritizedOperations.isNotEmpty()) {
                    val op = synchronized(prioritizedOperations) { prioritizedOperations.removeFirstOrNull() } ?: break //FIFO
                    op.action?.invoke()
                }

                if (!isRunningWatchdog && !isStreamingPaused) {
                    runWatchdog(context, prdInfo)
                    isRunningWatchdog = false
                }

                // The pause follows the tick's work, so ticks are spaced by the work time plus 500
                // ms; runWatchdog measures that overshoot through lastPoll.
                delay(STREAMING_INTERVAL)
            }
        }
    )

    return true
}

fun communicationChannel() = communicationChannel

/**
 * Accepts a reading unless its battery state set, as decoded by Battery.existingStates, contains
 * the code 64.
 */
private fun isOkayToUpdate(sedPrd15KevMergedMeasurementBattery: SedPrd15KevMergedMeasurementBattery): Boolean {
    val batteryState = Battery.existingStates(sedPrd15KevMergedMeasurementBattery.battery.state)

    return isOnExpectedValues(batteryState)
}

private fun isOnExpectedValues(current: Set<Int>): Boolean = !(current.contains(64))

private fun usbDcBatteryStates() = setOf(32, 128)

private fun usbConnectedBatteryStates() = setOf(32, 128, 4)
