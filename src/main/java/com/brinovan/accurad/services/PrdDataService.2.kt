package com.brinovan.accurad.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.location.Location
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fonfon.kgeohash.GeoHash
import com.brinovan.accurad.models.GeoHashCount
import com.brinovan.accurad.models.selectedPrdAddress
import com.brinovan.accurad.raiden.bluetooth.coroutine.fetchDateTimeData
import com.brinovan.accurad.raiden.bluetooth.coroutine.updateDateTimeData
import com.brinovan.accurad.raiden.models.datatransferobject.prdTimezoneDisplayTexts
import com.brinovan.accurad.raiden.models.datatransferobject.SystemState
import com.brinovan.accurad.raiden.shared.PrdAllInfo
import com.brinovan.accurad.raphael.models.DateTimeSettingsItem
import com.brinovan.accurad.raphael.prd.SnapshotAlarmState
import com.brinovan.accurad.settings.dateFormats
import com.brinovan.accurad.settings.dateTimeSettingsFormatter
import com.brinovan.accurad.settings.timeFormats
import com.brinovan.accurad.settings.toDateTimeData
import com.brinovan.accurad.shared.Security
import com.brinovan.accurad.shared.writeDebugLog
import java.util.Calendar
import java.util.TimeZone
import java.util.UUID

const val PRD_DEFAULT_MIN_SORTWARE_VERSION_VALUE = android.R.style.Animation

/**
 * 60,000 ms; an hour is 3,600,000 ms and a day is 86,400,000 ms.
 */
const val DURATION_1_MIN: Long = 60 * 1000
const val DURATION_1_HOUR: Long = 60 * DURATION_1_MIN
const val DURATION_1_DAY: Long = 24 * DURATION_1_HOUR

const val LOCATION_SERVICE_DEFAULT_GEOHASH_ENABLED = false
const val LOCATION_SERVICE_DEFAULT_GEOHASH_MOVEMENT_SPEED = 1.4 // m/s = 3mph
const val LOCATION_SERVICE_DEFAULT_GEOHASH_EXPIRATION_MINUTES = 1
const val LOCATION_SERVICE_DEFAULT_GEOHASH_PRECISION_MOVING = 6
const val LOCATION_SERVICE_DEFAULT_GEOHASH_PRECISION_IDLE = 10
const val LOCATION_SERVICE_DEFAULT_GEOHASH_MIN_MATCH_COUNT = 3
const val LOCATION_SERVICE_DEFAULT_GEOHASH_MIN_PRECISION = 5
const val SIMULATION_DEFAULT_DANGER_DOSE = false

private const val INTENT_PRD_DATA_SERVICE_STOP = "com.brinovan.accurad.prd_data_service.intent.stop"

private const val PRD_ALARM_STATE_INTERVAL = 2000L
private const val EVENTS_DOSE_INTERVAL = 3100L

private const val PREF_AUTOSTART_ENABLED = "PrdDataService.Preferences.Autostart.Enabled"
private const val PREF_RADRESPONDER_SUPERVISION_ENABLED = "PrdDataService.Preferences.Supervision.RadResponder.Enabled"
private const val PREF_LOCATION_LATITUDE = "PrdDataService.Preferences.Location.Latitude"
private const val PREF_LOCATION_LONGITUDE = "PrdDataService.Preferences.Location.Longitude"
private const val PREF_LOCATION_ALTITUDE = "PrdDataService.Preferences.Location.Altitude"
private const val PREF_LOCATION_BEARING = "PrdDataService.Preferences.Location.Bearing"
private const val PREF_LOCATION_SPEED = "PrdDataService.Preferences.Location.Speed"
private const val PREF_LOCATION_ACCURACY = "PrdDataService.Preferences.Location.Accuracy"
private const val PREF_LOCATION_TIME = "PrdDataService.Preferences.Location.Time"
private const val PREF_DOSE_RATE_GROUP_INDEX = "PrdDataService.Preferences.DoseRate.GroupIndex"
private const val PREF_DOSE_RATE_GRAPH_INDEX = "PrdDataService.Preferences.DoseRate.GraphIndex"
const val PREF_LOCATION_PROVIDER = "PrdDataService.Preferences.Location.Provider"
const val PREF_SELECTED_PRD = "PrdDataService.Preferences.SelectedPRD"
const val PREF_SELECTED_PRD_NAME = "PrdDataService.Preferences.SelectedPRDName"
private const val PREF_DOSE_RECORD_INDEX = "PrdDataService.Preferences.Dose.Record.Index"

// High accuracy location priority
val LOCATION_SERVICE_DEFAULT_MODE = 100

const val LOCATION_SERVICE_INTERVAL_LOWPOWER = 3600
const val LOCATION_SERVICE_MIN_INTERVAL = 1 // in seconds
const val LOCATION_SERVICE_TIMEOUT = 5000L

/**
 * On Android R and newer, the interval is 1 s; on older versions it is 5 s, with a fastest
 * interval of 2 s.
 */
val LOCATION_SERVICE_DEFAULT_INTERVAL = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) LOCATION_SERVICE_MIN_INTERVAL else 5
val LOCATION_SERVICE_DEFAULT_FASTEST_INTERVAL = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) LOCATION_SERVICE_MIN_INTERVAL else 2

const val PRD_SERVICE_LOGGER = "PrdDataService"
const val PRDSERVICE_PREFERENCES = "PrdDataService.Preferences"

/**
 * For example, session 3 becomes "GraphSession_3".
 */
const val GRAPH_FORMAT = "GraphSession_%d"

internal var isRunning: Boolean = false

private var lastGeohash: GeoHash? = null
private var lastServiceLocation: Location? = null
/**
 * Kept in memory only and emptied by clearLastLocation.
 */
private var geoHashes: MutableMap<String, GeoHashCount> = mutableMapOf() // Dictionary<GeohashShortened, Count>

internal var lastActivity: Long = System.currentTimeMillis()

/**
 * A new random id is made each time the process loads this file, and it is not persisted.
 */
private var drawingSessionId = UUID.randomUUID().toString()

fun prdDataServiceDrawingSessionId(): String = drawingSessionId

fun startPrdDataService(context: Context) {
    // isRunning only blocks repeat starts from inside this process.
    if (isRunning)
        return

    // A service started this way must call startForeground soon after starting, or Android stops
    // the app.
    ContextCompat.startForegroundService(context, Intent(context, PrdDataService::class.java))
}

fun stopPrdDataService(context: Context) {
    // Autostart is turned off before the stop broadcast. apply() updates the in-memory preferences
    // at once, so any check made after the stop already reads false.
    setPrdServiceAutoStartEnabled(context, false)
    // This is a local broadcast: only receivers registered through LocalBroadcastManager, such as
    // the pair from stopPrdDataServiceRequestObserver, receive it.
    LocalBroadcastManager.getInstance(context)
        .sendBroadcast(Intent(INTENT_PRD_DATA_SERVICE_STOP))
}

/**
 * Returns a receiver and filter for the caller to register with LocalBroadcastManager. The action
 * runs on every stop request, and the context and intent are ignored.
 */
fun stopPrdDataServiceRequestObserver(action: () -> Unit): Pair<BroadcastReceiver, IntentFilter> {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            action()
        }
    }
    val filter = IntentFilter(INTENT_PRD_DATA_SERVICE_STOP)

    return Pair(receiver, filter)
}

/**
 * SharedPreferences has no double type, so the value is stored as its 64-bit raw pattern in a
 * Long; getDouble restores it bit for bit, with no float rounding.
 */
fun SharedPreferences.Editor.putDouble(key: String, value: Double): SharedPreferences.Editor {
    return putLong(key, value.toRawBits())
}

/**
 * The default is converted to raw bits too, so a missing key returns exactly the given default,
 * NaN included.
 */
fun SharedPreferences.getDouble(key: String, default: Double): Double {
    return Double.fromBits(getLong(key, default.toRawBits()))
}

fun clearLastLocation(context: Context) {
    val pref: SharedPreferences = Security.getSharedPreferences(context, PRDSERVICE_PREFERENCES).also {
        it.edit().apply {
            remove(PREF_LOCATION_LATITUDE)
            remove(PREF_LOCATION_LONGITUDE)
            remove(PREF_LOCATION_ALTITUDE)
            remove(PREF_LOCATION_BEARING)
            remove(PREF_LOCATION_SPEED)
            remove(PREF_LOCATION_ACCURACY)
            // Removing the provider is what makes getLastLocation return null afterwards.
            remove(PREF_LOCATION_PROVIDER)
            remove(PREF_LOCATION_TIME)
        }.apply()
    }

    // The in-memory geohash state is reset along with the stored fix, so later geohash work starts
    // from nothing.
    lastGeohash = null
    lastServiceLocation = null
    geoHashes.clear()
}

fun saveLastLocation(context: Context, location: Location) {
    val pref: SharedPreferences = Security.getSharedPreferences(context, PRDSERVICE_PREFERENCES).also {
        it.edit().apply {
            putDouble(PREF_LOCATION_LATITUDE, location.latitude)
            putDouble(PREF_LOCATION_LONGITUDE, location.longitude)
            putDouble(PREF_LOCATION_ALTITUDE, location.altitude)
            putFloat(PREF_LOCATION_BEARING, location.bearing)
            putFloat(PREF_LOCATION_SPEED, location.speed)
            putFloat(PREF_LOCATION_ACCURACY, location.accuracy)
            // A null provider makes putString act as a remove, so a later getLastLocation returns
            // null for this save.
            putString(PREF_LOCATION_PROVIDER, location.provider)
            putLong(PREF_LOCATION_TIME, System.currentTimeMillis())
        }.apply()
    }
}

fun getLastLocation(context: Context): Location? {
    val pref: SharedPreferences = Security.getSharedPreferences(context, PRDSERVICE_PREFERENCES).also {
        // The provider key marks whether a location was saved: clearLastLocation removes it, and
        // without it the function returns null whatever the other keys hold.
        val provider: String? = it.getString(PREF_LOCATION_PROVIDER, null)
        // This return leaves getLastLocation itself, so the final return null is reached only when
        // no provider is stored.
        return provider?.let { provider ->
            return Location(provider).apply {
                latitude = it.getDouble(PREF_LOCATION_LATITUDE, 0.0)
                longitude = it.getDouble(PREF_LOCATION_LONGITUDE, 0.0)
                altitude = it.getDouble(PREF_LOCATION_ALTITUDE, 0.0)
                bearing = it.getFloat(PREF_LOCATION_BEARING, 0.0f)
                speed = it.getFloat(PREF_LOCATION_SPEED, 0.0f)
                accuracy = it.getFloat(PREF_LOCATION_ACCURACY, 0.0f)
                // This is the wall-clock time of the save, not the fix time of the original
                // Location.
                time = it.getLong(PREF_LOCATION_TIME, 0)
            }
        }
    }

    return null
}

fun incrementDoseRateGroupIndex(context: Context) {
    val groupIndex: Int = getCurrentDoseRateGroupIndex(context)

    Security.getSharedPreferences(context, PRDSERVICE_PREFERENCES).edit().also {
        it.putInt(PREF_DOSE_RATE_GROUP_INDEX, groupIndex + 1)
    }.apply()
}

fun getCurrentDoseRateGroupIndex(context: Context): Int {
    val pref: SharedPreferences = Security.getSharedPreferences(context, PRDSERVICE_PREFERENCES)

    return pref.getInt(PREF_DOSE_RATE_GROUP_INDEX, 0)
}

fun setDoseRecordIndex(context: Context, index: Int) {
    val selectedPrdId: String = selectedPrdAddress ?: ""

    val pref: SharedPreferences = Security.getSharedPreferences(context, PRDSERVICE_PREFERENCES).also {
        it.edit().apply {
            // The key is suffixed with the selected PRD address, so each PRD keeps its own index.
            // With no PRD selected, the key ends in a bare dot and all such calls share that one
            // slot.
            putInt(PREF_DOSE_RECORD_INDEX+"."+selectedPrdId, index)
        }.apply()
    }
}

fun incrementDoseRateGraphIndex(context: Context) {
    val graphIndex: Int = getCurrentDoseRateGraphIndex(context)

    Security.getSharedPreferences(context, PRDSERVICE_PREFERENCES).edit().also {
        it.putInt(PREF_DOSE_RATE_GRAPH_INDEX, graphIndex + 1)
    }.apply()
}

fun getCurrentDoseRateGraphIndex(context: Context): Int {
    val pref: SharedPreferences = Security.getSharedPreferences(context, PRDSERVICE_PREFERENCES)

    return pref.getInt(PREF_DOSE_RATE_GRAPH_INDEX, 0)
}

fun getDoseRecordIndex(context: Context): Int {
    val selectedPrdId: String = selectedPrdAddress ?: ""
    val pref: SharedPreferences = Security.getSharedPreferences(context, PRDSERVICE_PREFERENCES)

    return pref.getInt(PREF_DOSE_RECORD_INDEX+"."+selectedPrdId, 0)
}

fun setPrdServiceAutoStartEnabled(context: Context, value: Boolean) {
    val pref: SharedPreferences = Security.getSharedPreferences(context, PRDSERVICE_PREFERENCES)
    pref.edit()
        .putBoolean(PREF_AUTOSTART_ENABLED, value)
        .apply()
}

fun isPrdServiceAutoStartEnabled(context: Context): Boolean {
    val pref: SharedPreferences = Security.getSharedPreferences(context, PRDSERVICE_PREFERENCES)
    return pref.getBoolean(PREF_AUTOSTART_ENABLED, false)
}

fun setRadResponderSupervisionEnabled(context: Context, value: Boolean) {
    val pref: SharedPreferences = Security.getSharedPreferences(context, PRDSERVICE_PREFERENCES)
    pref.edit()
        .putBoolean(PREF_RADRESPONDER_SUPERVISION_ENABLED, value)
        .apply()
}

fun isRadResponderSupervisionEnabled(context: Context): Boolean {
    val pref: SharedPreferences = Security.getSharedPreferences(context, PRDSERVICE_PREFERENCES)
    return pref.getBoolean(PREF_RADRESPONDER_SUPERVISION_ENABLED, false)
}

private const val PREF_GRAPH_DATA_MIN_TIMESTAMP = "PrdDataService.Preferences.GraphData.Min.Timestamp"

fun setGraphDataMinTimestamp(context: Context, timestamp: Long) {
    writeDebugLog("setGraphDataMinTimestamp timestamp=$timestamp")

    val editor = Security.getSharedPreferences(context, PRDSERVICE_PREFERENCES).edit()
    editor.putLong(PREF_GRAPH_DATA_MIN_TIMESTAMP, timestamp).apply()
}


fun getGraphDataMinTimestamp(context: Context): Long {
    val prefs = Security.getSharedPreferences(context, PRDSERVICE_PREFERENCES)
    // Returns 0 when no minimum has been set.
    return prefs.getLong(PREF_GRAPH_DATA_MIN_TIMESTAMP, 0)
}

private const val PREF_REACHBACK_SENDER_NAME = "PrdDataService.Preferences.Reachback.Sender.Name"

fun setReachbackSenderName(context: Context, value: String) {
    val editor = Security.getSharedPreferences(context, PRDSERVICE_PREFERENCES).edit()
    editor.putString(PREF_REACHBACK_SENDER_NAME, value).apply()
}

fun getReachbackSenderName(context: Context): String {
    val prefs = Security.getSharedPreferences(context, PRDSERVICE_PREFERENCES)
    // Returns an empty string when unset, never null.
    return prefs.getString(PREF_REACHBACK_SENDER_NAME, null) ?: ""
}

private const val PREF_REACHBACK_SENDER_EMAIL = "PrdDataService.Preferences.Reachback.Sender.Email"

fun setReachbackSenderEmail(context: Context, value: String) {
    val editor = Security.getSharedPreferences(context, PRDSERVICE_PREFERENCES).edit()
    editor.putString(PREF_REACHBACK_SENDER_EMAIL, value).apply()
}

fun getReachbackSenderEmail(context: Context): String {
    val prefs = Security.getSharedPreferences(context, PRDSERVICE_PREFERENCES)
    return prefs.getString(PREF_REACHBACK_SENDER_EMAIL, null) ?: ""
}

internal fun PrdAllInfo.getPrdDisplayState(): SnapshotAlarmState {
    // Stays INITIALIZED when no alarm bit is set, or when fromInt has no match for the bit.
    var result = SnapshotAlarmState.INITIALIZED
    val alarmStates = listOf(SystemState.SYSTEM_STATE_LOW_ALARM.value, SystemState.SYSTEM_STATE_HIGH_ALARM.value, SystemState.SYSTEM_STATE_DANGER.value, SystemState.SYSTEM_STATE_DOSE_ALARM.value, SystemState.SYSTEM_STATE_DOSE_DANGER.value)
    val systemRawState = sedPrd15KevMergedMeasurementBattery.state

    alarmStates.forEach { alarmState ->
        if ((systemRawState and alarmState.toInt()) > 0) {
            // Only one state is reported: when several alarm bits are set,
            // the last matching one in the list wins
            result = SnapshotAlarmState.fromInt(alarmState.toInt()) ?: SnapshotAlarmState.INITIALIZED
        }
    }
    return result
}

internal fun PrdAllInfo.hasDoseRateAlarm(): Boolean {
    // Only dose-rate bits count here; the accumulated dose alarm and dose danger bits are ignored.
    val alarmStates = listOf(SystemState.SYSTEM_STATE_LOW_ALARM.value, SystemState.SYSTEM_STATE_HIGH_ALARM.value, SystemState.SYSTEM_STATE_DANGER.value)
    val systemRawState = sedPrd15KevMergedMeasurementBattery.state

    alarmStates.forEach { alarmState ->
        if ((systemRawState and alarmState.toInt()) > 0) {
            return true
        }
    }
    return false
}

// This method will check any recent activity from the user
// like moving from a screen to another or tap a button
fun isPhoneIdle(): Boolean {
    // Idle means at least 5000 ms since lastActivity. lastActivity starts at load time, so the
    // phone counts as idle only 5 s after load.
    return System.currentTimeMillis() - lastActivity >= 5000
}

private var hasNotDonePairingTimeCheck = true

fun setHasNotDonePairingTimeCheck(value: Boolean) {
    hasNotDonePairingTimeCheck = value
}

// Reads the date/time settings from the PRD and writes the phone's current date, time and timezone back to it using the PRD's formats
fun automaticDateTimeSync(context: Context) {
    fetchDateTimeData {
        if (it != null) {
            val supportedDateFormats = context.dateFormats()
            val supportedTimeFormats = context.timeFormats()
            val supportedTimezones = prdTimezoneDisplayTexts()

            // An out-of-range index from the PRD falls back to the first supported format. If the
            // list is empty, first() throws.
            val dateFormat = if ((0 until supportedDateFormats.size).contains(it.dateFormat)) supportedDateFormats[it.dateFormat] else supportedDateFormats.first()
            val timeFormat = if ((0 until supportedTimeFormats.size).contains(it.timeFormat)) supportedTimeFormats[it.timeFormat] else supportedTimeFormats.first()

            val formatter = dateTimeSettingsFormatter()
            val cal : Calendar = Calendar.getInstance()
            val timezone: TimeZone = cal.timeZone
            // Calendar.MONTH is zero-based (January is 0) and is passed on unchanged.
            val txtDate = formatter.toDateText(context, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), dateFormat)
            val txtTime = formatter.toTimeText(context, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), timeFormat)
            // Both the raw offset and the current total offset are passed, so the text can reflect
            // daylight saving time at this moment.
            val txtTimezone = formatter.toTimezoneText(context, timezone.rawOffset, timezone.getOffset(cal.timeInMillis))

            val dateTimeSettings = DateTimeSettingsItem(txtDate, dateFormat, txtTime, timeFormat, txtTimezone, supportedDateFormats, supportedTimeFormats, supportedTimezones)

            val dateTimeData = dateTimeSettings.toDateTimeData()
            // If the settings cannot be converted, nothing is written back to the PRD.
            if (dateTimeData != null) {
                updateDateTimeData(dateTimeData) { r ->
                    writeDebugLog("updateDateTimeData result=$r")
                }
            }
        }
    }
}

fun Int.toLocationServiceModeStr(): String {
    return when (this)
    {
        // 100, 102 and 104 are the Play services location priorities. Any other value, including
        // 105, reads as "No Power".
        100 -> "High Accuracy"
        102 -> "Balanced"
        104 -> "Low Power"
        else -> "No Power"
    }
}

fun Int.toStandbyBucketStr(): String {
    return when (this)
    {
        // These are the UsageStatsManager app standby bucket values.
        10 -> "Active"
        20 -> "Working Set"
        30 -> "Frequent"
        40 -> "Rare"
        45 -> "Restricted"
        else -> "Unknown"
    }
}
