package com.brinovan.accurad.shared

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import androidx.core.content.FileProvider
import androidx.core.content.edit
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences.PrefKeyEncryptionScheme
import androidx.security.crypto.EncryptedSharedPreferences.PrefValueEncryptionScheme
import androidx.security.crypto.MasterKey
import androidx.security.crypto.MasterKeys.AES256_GCM_SPEC
import com.brinovan.accurad.BuildConfig
import com.brinovan.accurad.prdtools.IDebugWriter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * These keys name entries in the encrypted preference file. Renaming one makes its stored value
 * unreachable.
 */
const val PRD_SOFTWARE_MIN_VERSION = "DebugUtil.Preferences.Prd.Software.Min.Version"

const val ENABLE_SECURE_UI = "DebugUtil.Preferences.Enable.Secure.Ui"

const val REMOTE_LOGGING = "DebugUtil.Preferences.RemoteLogging"

const val LOCATION_SERVICE_MODE = "DebugUtil.Preferences.Location.Service.Mode"

const val LOCATION_SERVICE_INTERVAL = "DebugUtil.Preferences.Location.Service.Interval"
const val LOCATION_SERVICE_FASTEST_INTERVAL = "DebugUtil.Preferences.Location.Service.Fastest.Interval"

const val LOCATION_SERVICE_GEOHASH_FILTER_ENABLED = "DebugUtil.Preferences.Location.Service.GeoHash.Enabled"
const val LOCATION_SERVICE_GEOHASH_PRECISION_IDLE = "DebugUtil.Preferences.Location.Service.GeoHash.Precision.Idle"
const val LOCATION_SERVICE_GEOHASH_PRECISION_MOVING = "DebugUtil.Preferences.Location.Service.GeoHash.Precision.Moving"
const val LOCATION_SERVICE_GEOHASH_MOVEMENT_SPEED = "DebugUtil.Preferences.Location.Service.GeoHash.Movement.Speed"
const val LOCATION_SERVICE_GEOHASH_MIN_MATCH_COUNT = "DebugUtil.Preferences.Location.Service.GeoHash.Minimum.Match.Count"
const val LOCATION_SERVICE_GEOHASH_EXPIRATION_MINUTES = "DebugUtil.Preferences.Location.Service.GeoHash.Expiration"

const val SHOW_ALARM_CARD_EVENT_ID = "DebugUtil.Preferences.Show.Alarm.Card.Event.Id"

private const val TAG = "DebugUtil"

/**
 * ONE_MINUTE is 60,000 ms, ONE_HOUR is 3,600,000 ms and ONE_DAY is 86,400,000 ms.
 */
private const val ONE_MINUTE = 60 * 1000L
private const val ONE_HOUR = 60 * ONE_MINUTE
private const val ONE_DAY = 24 * ONE_HOUR

/**
 * 1000 * 1024 = 1,024,000 bytes.
 */
private const val FILE_SIZE_LIMIT = 1000 * 1024

/**
 * Both defaults are written by initializeDefaultPreferences when the stored value reads false.
 */
private const val DEFAULT_SHOW_ALARM_CARD_EVENT_ID = false
private const val DEFAULT_ENABLE_SECURE_UI = false

private const val SHARED_PREF_NAME = "DebugUtil.Preferences"
private const val PREF_KEY_LOG_FILE = "DebugUtil.Preferences.LogFile"

/**
 * Modes of the location service. TIME asks for updates on the interval settings.
 */
object LocationServiceMode {
    const val TIME = 0
}

/** The settings kept as numbers; their string forms are parsed on update. */
private val INT_SETTINGS = setOf(
    LOCATION_SERVICE_GEOHASH_PRECISION_IDLE, LOCATION_SERVICE_GEOHASH_PRECISION_MOVING,
    LOCATION_SERVICE_GEOHASH_MIN_MATCH_COUNT, LOCATION_SERVICE_GEOHASH_EXPIRATION_MINUTES
)
private val LONG_SETTINGS = setOf(LOCATION_SERVICE_INTERVAL, LOCATION_SERVICE_FASTEST_INTERVAL)
private val FLOAT_SETTINGS = setOf(LOCATION_SERVICE_GEOHASH_MOVEMENT_SPEED)

/** The interval of the periodic activity check. */
private const val activityCheckInterval = ONE_MINUTE

/**
 * Holds the single DebugUtil for the whole module. getInstance fills it on the first call.
 */
internal var instance: DebugUtil? = null

class DebugUtil private constructor(context: Context) : IDebugWriter {

    companion object {
        // Singleton prevents multiple instances of EncryptedPrefs opening at the same time.
        @Synchronized
        fun getInstance(context: Context?): DebugUtil {
            // Only the first call needs a non-null context, because of the !!. Later calls ignore
            // the argument and return the existing instance.
            if (instance == null) {
                instance = DebugUtil(context!!)
                return instance!!
            }
            return instance!!
        }
    }

    /**
     * Device model, OS release, locale and app version are logged once, when the singleton is
     * built.
     */
    init {
        CoroutineScope(Dispatchers.IO).launch {
            synchronized(Companion) { instance }?.initializeDefaultPreferences()
        }

        // Log information about the device and the app
        Log.i(
            TAG,
            "Device: ${Build.DEVICE}, Model: ${Build.MODEL}, Product: ${Build.PRODUCT}, Release: ${Build.VERSION.RELEASE}, " +
                    "Locale: ${Locale.getDefault().country}, User Language: ${Locale.getDefault().language}, " +
                    "Accurad Version: ${BuildConfig.VERSION_NAME}"
        )
        Log.i(TAG, "Started Logcat to Logfile")
    }

    /**
     * Every persisted property below reads and writes this encrypted file.
     */
    private val prefs = getSharedPreferences(context)

    /**
     * The log file, named in the preferences under PREF_KEY_LOG_FILE so it survives restarts.
     */
    private val logFile: File = File(externalAppDirectory(context) ?: context.filesDir, "logs").let { dir ->
        dir.mkdirs()
        val name = prefs.getString(PREF_KEY_LOG_FILE, null) ?: "accurad_${System.currentTimeMillis()}.log".also {
            prefs.edit(commit = true) { putString(PREF_KEY_LOG_FILE, it) }
        }
        File(dir, name)
    }

    private val logTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)


    /** The id of the PRD, if the device is connected. */
    var prdId: String? = null

    /** Indicate the device is connected. */
    var prdIsConnected: Boolean = false

    /** The current total ALARM value of the PRD. */
    var prdTotalAlarm: Int = 0

    /** The current range on the device. */
    var prdRange: Int = 0

    /** The current battery voltage of the PRD. */
    var prdBatteryVoltage: Short = 0

    /** The current dose value of the PRD. */
    var prdDoseValue: Float = 0f

    /** The current connection RSS value of the PRD. */
    var prdRssValue: Double = -100.0

    /** Indicate if the Certificate was found. */
    var certificateFound: Boolean = false

    /** Valid up to date of the Certificate. */
    var certificateValidUpTo: Long = 0

    /** Source of the Certificate. */
    var certificateSource: String? = null

//<editor-fold desc="Properties">
    /** The version of the minimal required version of the PRD Software. */
    var prdMinimalRequiredVersion: String
        get() = prefs.getString(PRD_SOFTWARE_MIN_VERSION, null).orEmpty()
        set(value) = prefs.edit(commit = true) { putString(PRD_SOFTWARE_MIN_VERSION, value) }

    /** Should PIN code protect the Main UI. */
    var enableSecureUI: Boolean
        get() = prefs.getBoolean(ENABLE_SECURE_UI, DEFAULT_ENABLE_SECURE_UI)
        set(value) = prefs.edit(commit = true) {
            // Every setter here uses commit = true, so the write reaches disk before the setter
            // returns. The calling thread waits for it.
            putBoolean(
                ENABLE_SECURE_UI,
                value
            )
        }

    /** Should remote logging be enabled. */
    var enableRemoteLogging: Boolean
        get() = prefs.getBoolean(REMOTE_LOGGING, false)
        set(value) = prefs.edit(commit = true) { putBoolean(REMOTE_LOGGING, value) }

    /** Mode of the Location Service. */
    var locationServiceMode: Int
        get() = prefs.getInt(LOCATION_SERVICE_MODE, LocationServiceMode.TIME)
        set(value) = prefs.edit(commit = true) { putInt(LOCATION_SERVICE_MODE, value) }

    /** Interval of the Location Service. */
    var locationServiceInterval: Long
        get() = prefs.getLong(LOCATION_SERVICE_INTERVAL, 5_000)
        set(value) = prefs.edit(commit = true) { putLong(LOCATION_SERVICE_INTERVAL, value) }

    /** Fastest interval of the Location Service. */
    var locationServiceFastestInterval: Long
        get() = prefs.getLong(LOCATION_SERVICE_FASTEST_INTERVAL, 5_000)
        set(value) = prefs.edit(commit = true) { putLong(LOCATION_SERVICE_FASTEST_INTERVAL, value) }

    /** Indicate if the GeoHash filter is enabled. */
    var locationServiceGeoHashFilterEnabled: Boolean
        get() = prefs.getBoolean(LOCATION_SERVICE_GEOHASH_FILTER_ENABLED, true)
        set(value) = prefs.edit(commit = true) { putBoolean(LOCATION_SERVICE_GEOHASH_FILTER_ENABLED, value) }

    /** GeoHash precision when the device doesn't move. */
    var locationServiceGeoHashPrecisionIdle: Int
        get() = prefs.getInt(LOCATION_SERVICE_GEOHASH_PRECISION_IDLE, 4)
        set(value) = prefs.edit(commit = true) { putInt(LOCATION_SERVICE_GEOHASH_PRECISION_IDLE, value) }

    /** GeoHash precision when the device moves. */
    var locationServiceGeoHashPrecisionMoving: Int
        get() = prefs.getInt(LOCATION_SERVICE_GEOHASH_PRECISION_MOVING, 7)
        set(value) = prefs.edit(commit = true) { putInt(LOCATION_SERVICE_GEOHASH_PRECISION_MOVING, value) }

    /** Speed deciding if the device is moving or static. */
    var locationServiceGeoHashMovementSpeed: Float
        get() = prefs.getFloat(LOCATION_SERVICE_GEOHASH_MOVEMENT_SPEED, 10f)
        set(value) = prefs.edit(commit = true) { putFloat(LOCATION_SERVICE_GEOHASH_MOVEMENT_SPEED, value) }

    /** Minimal number of locations having the same GeoHash to approve the location. */
    var locationServiceGeoHashMinimumMatchCount: Int
        get() = prefs.getInt(LOCATION_SERVICE_GEOHASH_MIN_MATCH_COUNT, 5)
        set(value) = prefs.edit(commit = true) { putInt(LOCATION_SERVICE_GEOHASH_MIN_MATCH_COUNT, value) }

    /** Expiration period of the GeoHash location sets. */
    var locationServiceGeoHashExpirationMinutes: Int
        get() = prefs.getInt(LOCATION_SERVICE_GEOHASH_EXPIRATION_MINUTES, 30)
        set(value) = prefs.edit(commit = true) { putInt(LOCATION_SERVICE_GEOHASH_EXPIRATION_MINUTES, value) }

    /** Should the Event ID appear on the Alarm Card. */
    var showAlarmCardEventId: Boolean
        get() = prefs.getBoolean(SHOW_ALARM_CARD_EVENT_ID, false)
        set(value) = prefs.edit(commit = true) { putBoolean(SHOW_ALARM_CARD_EVENT_ID, value) }

    //</editor-fold>

    /**
     * Starts a new timer for periodic activity check.
     */
    fun startActivityDebugTimer() {
        startTimer(activityCheckInterval, activityCheckInterval) { dumpActivityInformation() }
    }

    /** Dumps information about the Network and the PRD connection. */
    fun dumpActivityInformation() {
        // These are the last values assigned to the fields above. Nothing here queries the PRD.
        Log.d("DebugUtil", "Dump information about Network and PRD connection:")
        Log.d("DebugUtil", "PRD Id: ${prdId ?: "NONE" }")
        Log.d("DebugUtil", "PRD Connected: $prdIsConnected")
        Log.d("DebugUtil", "PRD Battery Voltage: $prdBatteryVoltage")
        Log.d("DebugUtil", "PRD Total Alarm: $prdTotalAlarm")
        Log.d("DebugUtil", "PRD Dose Value: $prdDoseValue")
        Log.d("DebugUtil", "PRD RSS: $prdRssValue")
        Log.d("DebugUtil", "Is Certificate Found: $certificateFound")
        Log.d("DebugUtil", "Certificate source: $certificateSource")
        Log.d("DebugUtil", "Certificate valid to: $certificateValidUpTo")
    }

    /**
     * A key that reads false, whether missing or stored as false, gets its default written
     * explicitly. A stored true is kept.
     */
    private fun initializeDefaultPreferences() {
        if (showAlarmCardEventId.not())
            showAlarmCardEventId = DEFAULT_SHOW_ALARM_CARD_EVENT_ID
        if (enableSecureUI.not())
            enableSecureUI = DEFAULT_ENABLE_SECURE_UI
    }

//<editor-fold desc="IDebugWriter">
    /**
     * Logs to logcat and appends to the log file. A file past FILE_SIZE_LIMIT keeps only its
     * newer half.
     */
    @Synchronized
    override fun writeLog(tag: String, message: String) {
        Log.d(tag, message)
        try {
            if (logFile.length() > FILE_SIZE_LIMIT) {
                val text = logFile.readText()
                logFile.writeText(text.substring(text.length / 2))
            }
            logFile.appendText("${logTimeFormat.format(Date())} [$tag] $message\n")
        } catch (e: Exception) {
            Log.w(TAG, "Cannot write the log file: $e")
        }
    }

    /**
     * Offers the log file to the apps that can send it (e-mail and the like).
     */
    override fun sendDebugLogs(activity: Activity) {
        if (!logFile.exists()) return
        val uri = FileProvider.getUriForFile(activity, fileProviderAuthorities(), logFile)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, "AccuRad ${BuildConfig.VERSION_NAME} debug log")
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        activity.startActivity(Intent.createChooser(intent, null))
    }

    @Synchronized
    override fun clearDebugLogs() {
        logFile.delete()
    }

    /**
     * The stored value as text, or "" when nothing is stored under the name.
     */
    override fun getStringSetting(name: String): String =
        prefs.all[name]?.toString().orEmpty()

    /**
     * Numeric settings are stored as their numbers; a text that is not one removes the setting,
     * so the default applies again.
     */
    override fun updateStringSetting(name: String, value: String) {
        prefs.edit(commit = true) {
            when (name) {
                in INT_SETTINGS -> value.toIntOrNull()?.let { putInt(name, it) } ?: remove(name)
                in LONG_SETTINGS -> value.toLongOrNull()?.let { putLong(name, it) } ?: remove(name)
                in FLOAT_SETTINGS -> value.toFloatOrNull()?.let { putFloat(name, it) } ?: remove(name)
                else -> putString(name, value)
            }
        }
    }

    override fun getBoolSetting(name: String): Boolean =
        prefs.getBoolean(name, name == LOCATION_SERVICE_GEOHASH_FILTER_ENABLED)

    override fun updateBoolSetting(name: String, value: Boolean) {
        prefs.edit(commit = true) { putBoolean(name, value) }
    }
//</editor-fold>

    /**
     * The master key lives under the default Keystore alias as a 256-bit AES-GCM key.
     */
    private fun getSharedPreferences(context: Context): SharedPreferences {
        val masterKey = MasterKey.Builder(context, MasterKey.DEFAULT_MASTER_KEY_ALIAS)
            .setKeyGenParameterSpec(AES256_GCM_SPEC)
            .build()

        // Names use AES256_SIV, which is deterministic, so the same key name always maps to the
        // same entry. Values use AES256_GCM.
        return EncryptedSharedPreferences.create(
            context,
            SHARED_PREF_NAME,
            masterKey,
            PrefKeyEncryptionScheme.AES256_SIV,
            PrefValueEncryptionScheme.AES256_GCM
        )
    }

}
