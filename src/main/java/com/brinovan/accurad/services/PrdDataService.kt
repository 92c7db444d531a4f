package com.brinovan.accurad.services

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.app.usage.UsageStatsManager
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.os.SystemClock
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.brinovan.accurad.MainActivity
import com.brinovan.accurad.R
import com.brinovan.accurad.database.AccuradDb
import com.brinovan.accurad.database.daos.AppAlarmDao
import com.brinovan.accurad.database.daos.DoseRateDao
import com.brinovan.accurad.database.entities.AppAlarm
import com.brinovan.accurad.database.entities.DoseRate
import com.brinovan.accurad.database.accuradDb
import com.brinovan.accurad.home.colorResourceFor
import com.brinovan.accurad.home.gradientMapPrematureDataGatherer
import com.brinovan.accurad.home.isGradientMapInitialized
import com.brinovan.accurad.home.setLocationCollectionStart
import com.brinovan.accurad.models.clearSelectedPrd
import com.brinovan.accurad.models.drawGradientMap
import com.brinovan.accurad.models.formatCumulativeDose
import com.brinovan.accurad.models.formatCumulativeDoseDateTextWith
import com.brinovan.accurad.models.formatDose
import com.brinovan.accurad.models.getConnectedPrdDisplayItem
import com.brinovan.accurad.models.getConnectedPrdInfo
import com.brinovan.accurad.models.getConnectedPrdSupervision
import com.brinovan.accurad.models.getOrCreatePrd
import com.brinovan.accurad.models.getOrCreatePrdSupervision
import com.brinovan.accurad.models.getSearchPhase
import com.brinovan.accurad.models.getSelectedPrd
import com.brinovan.accurad.models.getSelectedPrdAddress
import com.brinovan.accurad.models.getSelectedPrdName
import com.brinovan.accurad.models.setSearchPhase
import com.brinovan.accurad.models.setSelectedPrd
import com.brinovan.accurad.models.toCumulativeDoseDisplayString
import com.brinovan.accurad.models.toDisplayString
import com.brinovan.accurad.raiden.bluetooth.clearFoundDevices
import com.brinovan.accurad.raiden.bluetooth.isSearching
import com.brinovan.accurad.raiden.bluetooth.startSearchingForPrds
import com.brinovan.accurad.raiden.bluetooth.stopSearchingForPrds
import com.brinovan.accurad.raiden.bluetooth.coroutine.connectNfcPendingPrd
import com.brinovan.accurad.raiden.bluetooth.coroutine.connectPrdWith
import com.brinovan.accurad.raiden.bluetooth.coroutine.disconnectPrd
import com.brinovan.accurad.raiden.bluetooth.coroutine.lastDoseRateUpdateInMicroSv
import com.brinovan.accurad.raiden.bluetooth.coroutine.resetLastDoseRecordRead
import com.brinovan.accurad.raiden.bluetooth.coroutine.setConnectionPhase
import com.brinovan.accurad.raiden.bluetooth.coroutine.setPrdCommunicationPhase
import com.brinovan.accurad.raiden.bluetooth.coroutine.setRadResponderInitial
import com.brinovan.accurad.raiden.bluetooth.coroutine.startCommunicating
import com.brinovan.accurad.raiden.bluetooth.coroutine.unpairPrd
import com.brinovan.accurad.raiden.models.PrdCommunicationPhase
import com.brinovan.accurad.raiden.models.PrdConnectionPhase
import com.brinovan.accurad.raiden.models.PrdSearchPhase
import com.brinovan.accurad.raiden.models.datatransferobject.DoseLogData
import com.brinovan.accurad.raiden.models.datatransferobject.DoseMeasureUnit
import com.brinovan.accurad.raiden.models.datatransferobject.EventDescriptionLite
import com.brinovan.accurad.raiden.models.datatransferobject.SystemState
import com.brinovan.accurad.raiden.models.datatransferobject.compareSoftwareVersion
import com.brinovan.accurad.raiden.models.datatransferobject.convertToRoentgen
import com.brinovan.accurad.raiden.models.datatransferobject.serialNumberText
import com.brinovan.accurad.raiden.models.datatransferobject.softwareVersionText
import com.brinovan.accurad.raiden.models.datatransferobject.toPrdTimeZone
import com.brinovan.accurad.raiden.models.datatransferobject.toSoftwareVersion
import com.brinovan.accurad.raiden.nfc.clearNfcPendingPrd
import com.brinovan.accurad.raiden.nfc.deviceFoundViaNfcObserver
import com.brinovan.accurad.raiden.nfc.hasPendingPrdFromNfc
import com.brinovan.accurad.raiden.shared.PrdUtils
import com.brinovan.accurad.raiden.shared.foreground
import com.brinovan.accurad.raiden.shared.isAccessFineLocationGranted
import com.brinovan.accurad.raiden.shared.notifyOnClosedCommunication
import com.brinovan.accurad.raiden.shared.notifyOnFailedToSearchForPrds
import com.brinovan.accurad.raiden.shared.notifyOnPrdDisconnected
import com.brinovan.accurad.raiden.shared.notifyOnWillOpenNfcPendingPrdScreen
import com.brinovan.accurad.raiden.shared.prdStartScanRequestObserver
import com.brinovan.accurad.raphael.models.AlarmCategory
import com.brinovan.accurad.raphael.prd.SnapshotAlarmState
import com.brinovan.accurad.raphael.prd.toAlarmCategory
import com.brinovan.accurad.richie.radresponder.refreshDoseRateToken
import com.brinovan.accurad.richie.shared.drEvent
import com.brinovan.accurad.richie.shared.drRefreshToken
import com.brinovan.accurad.richie.shared.isDrAccessTokenValid
import com.brinovan.accurad.richie.shared.resetDrTokenData
import com.brinovan.accurad.services.radresponder.activateRadresponderService
import com.brinovan.accurad.services.radresponder.checkRadresponderHostConnection
import com.brinovan.accurad.services.radresponder.hasBufferedData
import com.brinovan.accurad.services.radresponder.hasRadResponderDoseUploadIssue
import com.brinovan.accurad.services.radresponder.setHasRadResponderDoseUploadIssue
import com.brinovan.accurad.services.radresponder.toRadResponderDoseReading
import com.brinovan.accurad.services.spirview.formatLocation
import com.brinovan.accurad.services.spirview.formatLocationExport
import com.brinovan.accurad.services.spirview.isSPIRViewConnected
import com.brinovan.accurad.services.spirview.sendDataToSPIRView
import com.brinovan.accurad.services.spirview.sendEventNotesToSPIRView
import com.brinovan.accurad.services.spirview.sendEventPhotosToSPIRView
import com.brinovan.accurad.services.spirview.sendEventsToSPIRView
import com.brinovan.accurad.services.spirview.toDate
import com.brinovan.accurad.services.spirview.toIntForQuery
import com.brinovan.accurad.shared.DebugUtil
import com.brinovan.accurad.shared.InAppNotificationData
import com.brinovan.accurad.shared.InAppNotificationLink
import com.brinovan.accurad.shared.SerialJob
import com.brinovan.accurad.shared.SerialJobDispatcher
import com.brinovan.accurad.shared.clearInAppNotificationData
import com.brinovan.accurad.shared.notifyHideInAppNotification
import com.brinovan.accurad.shared.notifyOnGradientMapUpdate
import com.brinovan.accurad.shared.notifyOnLocationUpdated
import com.brinovan.accurad.shared.notifyRequestLocationUpdatesStart
import com.brinovan.accurad.shared.notifyShowInAppNotification
import com.brinovan.accurad.shared.notifySyncPrdDateTime
import com.brinovan.accurad.shared.seLocationUpdateStartTimeInMillis
import com.brinovan.accurad.shared.setInAppNotificationData
import com.brinovan.accurad.shared.toSupervisionSettingsItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.runBlocking
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt
import android.content.SharedPreferences
import androidx.core.content.ContextCompat
import com.fonfon.kgeohash.GeoHash
import com.brinovan.accurad.models.GeoHashCount
import com.brinovan.accurad.models.selectedPrdAddress
import com.brinovan.accurad.raiden.bluetooth.coroutine.fetchDateTimeData
import com.brinovan.accurad.raiden.bluetooth.coroutine.updateDateTimeData
import com.brinovan.accurad.raiden.models.datatransferobject.prdTimezoneDisplayTexts
import com.brinovan.accurad.raiden.shared.PrdAllInfo
import com.brinovan.accurad.raphael.models.DateTimeSettingsItem
import com.brinovan.accurad.settings.dateFormats
import com.brinovan.accurad.settings.dateTimeSettingsFormatter
import com.brinovan.accurad.settings.timeFormats
import com.brinovan.accurad.settings.toDateTimeData
import com.brinovan.accurad.shared.Security
import com.brinovan.accurad.shared.writeDebugLog

/**
 * Its state lives partly in the fields below and partly in file-level variables and preferences,
 * so behaviour after a restart depends on both; since onBind returns null, other code reaches it
 * only through local broadcasts and the top-level functions.
 */
class PrdDataService : Service() {

    /**
     * System services resolved in onStartCommand; they are lateinit, so any method that touches
     * them before the first start command throws.
     */
    private lateinit var powerManager: PowerManager
    private lateinit var wifiManager: WifiManager
    private lateinit var sensorManager: SensorManager
    private lateinit var connectivityManager: ConnectivityManager
    /**
     * Accelerometer sensor, looked up lazily while the phone is idle and dropped again when
     * location updates switch back to the default mode.
     */
    private var accelerometer: Sensor? = null
    /**
     * Guards startCommunicating so a repeated CONNECTED broadcast does not start a second session;
     * CONNECTING, FAILED_TO_CONNECT and DISCONNECTED reset it.
     */
    private var isCommunicating = false
    /**
     * Phone battery percentage and charging flag, refreshed by batteryChangedBroadcastReceiver and
     * only written to the logs.
     */
    private var phoneBattery = 0f
    private var isCharging = false
    private var wakeLock: PowerManager.WakeLock? = null
    private var wifiLock: WifiManager.WifiLock? = null
    private var btAdapter: BluetoothAdapter? = null
    /**
     * Newest dose-rate row written or loaded from the database; checkLastDoseRecord compares each
     * new PRD reading against it to decide whether to extend it, insert another row, or both.
     */
    private var lastDoseRateRecord: DoseRate? = null
    /**
     * Wall-clock time of the last location sent to supervision; set only while supervision is
     * enabled, and used to throttle sends to one per insert interval.
     */
    private var lastSupervisionSend = 0L
    /**
     * Magnitude of the previous accelerometer reading, so each event can be compared with the one
     * before it; null until the first reading.
     */
    private var idleAcceleration: Float? = null
    /**
     * Latitude and longitude last pushed to the gradient map, used to avoid pushing the same point
     * twice.
     */
    private var lastDoseRateCoordinateInserted: Pair<Double, Double>? = null
    /**
     * Set when movement wakes location tracking from idle; while true, checkLastDoseRecord still
     * attaches the saved fix to rows. updateLocation clears it once a new position is saved.
     */
    var previouslyIdle = false
    /**
     * True while a clear-selected-PRD request is being handled, so another such broadcast in that
     * time is ignored.
     */
    var isClearingPrd = false

    var appDb: AccuradDb? = null
    var appAlarmDao: AppAlarmDao? = null
    var doseRateDao: DoseRateDao? = null

    /**
     * One dedicated thread for database work, so loadLastDoseRateRecord and every
     * checkLastDoseRecord coroutine run one at a time and read and write lastDoseRateRecord in
     * order.
     */
    private val prdDataServiceDispatcher = newSingleThreadContext("com.brinovan.accurad.prd_data_service")
    /**
     * Scope bound to that thread; onDestroy cancels it before closing the dispatcher, so no
     * coroutine launched here outlives the service.
     */
    private val prdDataServiceScope = CoroutineScope(
        Job() +
                prdDataServiceDispatcher
    )

    /**
     * startForeground and updateNotification use the same ID, so each update replaces the
     * persistent notification instead of adding one.
     */
    private val NOTIFICATION_ID = 1
    private val CHANNEL_ID = "PrdDataServiceChannelId"
    private val CHANNEL_NAME = "PRD Data Service Channel"
    private val WAKELOCK_TAG = "PrdDataService:WakeLock"
    private val WIFILOCK_TAG = "PrdDataService:WifiLock"
    /**
     * isScanning is the loop condition of scanForPeripherals; scanJob holds the running scan
     * coroutine so a new scan can wait for the old one to end.
     */
    private var isScanning = false
    private var scanJob: Job? = null
    /**
     * Keeps registerNetworkCallback from registering the callback twice when onStartCommand runs
     * again.
     */
    private var isNetworkCallbackRegistered = false

    /**
     * Epoch milliseconds of the fixed default PRD date, filled in by initPrdDefaultTime.
     */
    var defaultPrdTime: Long = 0L
    /**
     * Latest meter and background rates copied from the PRD info by the dose-rate observer and
     * written into each new dose-rate row.
     */
    var currentDoseRate = 0.0
    var currentCountRate = 0.0
    var currentBkgDoseValue_uSv_h = 0.0
    var currentBkgCountRate = 0.0

    private lateinit var locationProviderClient: FusedLocationProviderClient
    /**
     * Text of the persistent notification; observers set it before calling updateNotification.
     */
    private var notificationMessage = ""
    /**
     * Counter for alarm notification IDs; incrementAndGet yields 1, 2, 3 and so on, so every alarm
     * gets its own notification and pending intent.
     */
    private var alarmNotificationId = AtomicInteger(0)
    private var lastRadResponderEquipTokenCheck = System.currentTimeMillis()

    /**
     * Previous best fix and the last three reported speeds, which handleLocationResult uses to
     * decide whether a new fix is worth saving.
     */
    var prevLocation: Location? = null
    val speedRecords = arrayOf(0f, 0f, 0f)
    var speedRecordIndex = 0

    /**
     * Location request priority currently in use, set by requestLocationUpdates and shown in the
     * logs.
     */
    var locationServiceMode = LOCATION_SERVICE_DEFAULT_MODE

    /**
     * Runs location start and stop requests one after another in the order they were queued, so a
     * stop cannot overtake an earlier start.
     */
    private val jobDispatcher = SerialJobDispatcher()
    /**
     * Unit for the display text, changed by the unit-of-measure broadcast; the cumulative dose is
     * converted only when this is ROENTGEN.
     */
    private var doseMeasureUnit = DoseMeasureUnit.SIEVERT

    /**
     * Each observer is a receiver paired with its filter, built in registerObservers and
     * registered with LocalBroadcastManager; a null entry is skipped on both registering and
     * unregistering.
     */
    private var prdScanRequestObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    private var prdStopScanRequestObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    private var prdClearSelectedRequestObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    private var prdSearchObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    private var prdConnectionObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    private var prdCommunicationObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    private var doseRateObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    private var batteryPercentageObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    private var unitOfMeasureObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    private var prdEventsHistoryRequestLoadObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    private var prdEventsHistoryLoadedObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    private var prdDoseRecordHistoryLoadedObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    private var prdNfcTriggerObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    private var requestLocationUpdatesStartObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    private var stopPrdDataServiceRequestObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    private var prdWarningStateObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    private var didAddEventPhotosObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    private var didAddEventNotesObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    private var onResetEventsScreenInterval: Pair<BroadcastReceiver, IntentFilter>? = null
    private var prdDateTimeSyncCheckObserver: Pair<BroadcastReceiver, IntentFilter>? = null

    var debugUtil: DebugUtil? = null
    /**
     * Creates the DebugUtil instance on first use, so the first log call in onStartCommand also
     * makes debugUtil available for the debug settings read by requestLocationUpdates and
     * isPrdSoftwareSupported.
     */
    fun log(logEntry: String) {
        debugUtil ?: run {
            debugUtil = DebugUtil.getInstance(applicationContext)
        }
        debugUtil?.writeLog("PrdDataService", logEntry)
    }

    /**
     * Returning null means the service is only ever started and stopped, never bound.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    private lateinit var usageStatsManager: UsageStatsManager
    /**
     * Receives fused location results and hands non-null ones to handleLocationResult; the same
     * object is passed to removeLocationUpdates, which is how updates end.
     */
    private var locationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            locationResult?.let {
                handleLocationResult(it)
            }
        }
    }

    /**
     * Brings location tracking out of the no-power mode when the phone moves; it is registered
     * only while requestLocationUpdates runs in that mode.
     */
    private val accelerometerEventListener: SensorEventListener = object : SensorEventListener {
        override fun onSensorChanged(sensorEvent: SensorEvent?) {
            sensorEvent?.run {
                val x = values[0]
                val y = values[1]
                val z = values[2]
                // Length of the acceleration vector; at rest it stays near gravity, so only the
                // change between readings shows movement.
                val acceleration = sqrt(x.pow(2) + y.pow(2) + z.pow(2))
                // The first reading has no earlier value and gives a delta of 0, so it never
                // triggers a switch.
                val delta = idleAcceleration?.let { abs(acceleration - it) } ?: 0f
                idleAcceleration = acceleration
                val now = System.currentTimeMillis()
                // Needs a jump above 1.0 and at least 60 s since the last activity. Example:
                // readings 9.8 then 11.1 give a delta of 1.3; with lastActivity 90 s old the
                // switch fires, and setting lastActivity to now keeps isPhoneIdle false for the
                // next 5 s, so the restarted request uses the default mode.
                if (delta > 1.0 && now - lastActivity >= 60 * 1000L) {
                    previouslyIdle = true
                    lastActivity = now
                    // The stop is queued before the start request is broadcast, so the serial
                    // queue removes the no-power request before a new one is made.
                    stopLocationUpdatesJob()
                    notifyRequestLocationUpdatesStart(applicationContext)
                    log("locationCallback switch to ${LOCATION_SERVICE_DEFAULT_MODE.toLocationServiceModeStr()}")
                }
            }
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

        }
    }

    /**
     * Can run more than once on the same instance; each setup step either releases before
     * reacquiring or checks a flag first, so repeated starts do not stack locks, callbacks or
     * receivers.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        usageStatsManager =
            applicationContext.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager

        log("onStartCommand code=168, version=2.3.0, build=2022200301")

        isRunning = true
        powerManager = applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager
        wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        sensorManager = applicationContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        connectivityManager =
            applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        registerNetworkCallback()

        // Releasing first drops any locks from an earlier start before new ones are made; both
        // kinds are non-reference-counted.
        releaseWakeLock()
        releaseWifiLock()
        acquireWakeLock()
        acquireWifiLock()
        initBtAdapter()
        // The database must be ready before loadSelectedPrd and the last-row load below, which
        // read appDb and doseRateDao.
        initDb()
        initPrdDefaultTime()
        locationProviderClient = LocationServices.getFusedLocationProviderClient(applicationContext)
        loadSelectedPrd()

        // Loaded on the service thread ahead of any checkLastDoseRecord coroutine, so the first
        // reading is compared with the stored last row.
        prdDataServiceScope.launch {
            loadLastDoseRateRecord()
        }

        // Keeps the message from an earlier start if the same instance is started again.
        if (notificationMessage.isEmpty()) {
            notificationMessage = getString(R.string.prd_service_idle)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }
        val contentIntent = createPendingIntent(
            intent = Intent(
                applicationContext,
                MainActivity::class.java
            )
        )

        val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setContentTitle(getString(R.string.prd_service_title))
            .setContentText(notificationMessage)
            .setSmallIcon(R.drawable.notification_prd_service)
            .setContentIntent(contentIntent)
            .build()

        // Follows the notification build; a service started through startForegroundService has to
        // call startForeground soon after starting.
        startForeground(NOTIFICATION_ID, notification)
        registerObservers()
        // Starts scanning when a PRD is selected but not connected; the status check then shows
        // any warning banner.
        checkPrdAndReconnect()
        checkSystemStatus()

        // Resumes location tracking if the shared display item still says data is streaming.
        if (getConnectedPrdDisplayItem(applicationContext).isStreaming) {
            startLocationUpdatesJob()
        }

        // Not sticky: if the system kills the process, the service is not recreated until
        // startPrdDataService is called again.
        return START_NOT_STICKY
    }

    /**
     * Tears down locks, receivers, location updates, the scan and the PRD link first, then the
     * network callback, and only then the coroutine scope and its thread; isRunning is cleared
     * last so startPrdDataService can start a fresh instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        log("onDestroy")
        releaseWakeLock()
        releaseWifiLock()
        unregisterObservers()
        stopLocationUpdatesJob()
        clearInAppNotificationData()
        stopScan()
        disconnectPrd()
        // The display item is shared state, so it is reset here or the UI would keep showing a
        // connection after the service stops.
        getConnectedPrdDisplayItem(applicationContext).run {
            isStreaming = false
            isConnected = false
        }
        unregisterNetworkCallback()
        prdDataServiceScope.cancel()
        prdDataServiceDispatcher.close()
        isRunning = false
    }

    /**
     * Channels exist only from Android O on; low importance and no sound keep the persistent
     * notification quiet.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel() {
        val channel = NotificationChannel(
            CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW
        )
            .apply {
                setSound(null, null)
            }
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(channel)
    }

    private fun initBtAdapter() {
        btAdapter = BluetoothAdapter.getDefaultAdapter()
    }

    /**
     * If getInstance returns null, appDb and both DAOs stay null; callers in this class reach them
     * through safe calls.
     */
    private fun initDb() {
        AccuradDb.getInstance(this.applicationContext)?.let {
            appDb = it
            appAlarmDao = it.appAlarmDao()
            doseRateDao = it.doseRateDao()
        }
    }

    /**
     * Restores the last dose-record index stored for the selected PRD into its info object before
     * any dose records are read, and asks the database for that PRD's event indices. Does nothing
     * when no address is stored.
     */
    private fun loadSelectedPrd() {
        with(getSelectedPrd(applicationContext)) {
            if (address.isNotBlank()) {
                val prdInfo = PrdUtils.getOrCreatePrdInfo(address)
                // getDoseRecordIndex reads the key for the currently selected address; it is
                // stored as Int and converted to UInt here.
                prdInfo.prevLastDoseRecordIndex = getDoseRecordIndex(applicationContext).toUInt()
                appDb?.getAppEventIndicesData(address, PrdLoadedEventIndicesCallback(prdInfo))
                log("loadSelectedPrd prevLastDoseRecordIndex=${prdInfo.prevLastDoseRecordIndex}")
            }
        }
    }

    /**
     * Takes the first row returned by getLast() as the starting point for checkLastDoseRecord;
     * with an empty table lastDoseRateRecord stays null and the first reading always gets a row.
     */
    private fun loadLastDoseRateRecord() {
        doseRateDao?.let {
            it.getLast().firstOrNull()?.let {
                lastDoseRateRecord = it
            }
        }
    }

    /**
     * A partial wake lock keeps the CPU running with the screen off. It is non-reference-counted,
     * so the single release in releaseWakeLock frees it however often acquire ran.
     */
    private fun acquireWakeLock(mode: Int = PowerManager.PARTIAL_WAKE_LOCK) {
        log("acquireWakeLock")
        powerManager.newWakeLock(mode, WAKELOCK_TAG)?.let {
            it.setReferenceCounted(false)
            it.acquire()
            wakeLock = it
        }
    }

    /**
     * A high-performance Wi-Fi lock keeps Wi-Fi active for uploads while the screen is off;
     * non-reference-counted like the wake lock.
     */
    private fun acquireWifiLock() {
        wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, WIFILOCK_TAG)?.let {
            it.setReferenceCounted(false)
            it.acquire()
            wifiLock = it
        }
    }

    /**
     * The isHeld check avoids releasing a lock that is not held, which the platform rejects with
     * an exception.
     */
    private fun releaseWakeLock() {
        log("releaseWakeLock")
        wakeLock?.let {
            if (it.isHeld) {
                it.release()
            }
        }
    }

    private fun releaseWifiLock() {
        wifiLock?.let {
            if (it.isHeld) {
                it.release()
            }
        }
    }

    /**
     * Picks the most accurate fix of a batch and saves it only when it adds information: while
     * idle, any change of coordinates; while active, a change of coordinates or a non-zero average
     * speed.
     */
    private fun handleLocationResult(locationResult: LocationResult) {
        runBlocking {
            val phoneIdle = isPhoneIdle()
            val locations = locationResult.locations
            // Sorting by accuracy puts the smallest error radius first, so index 0 is the best fix
            // of the batch.
            val bestLocation = mutableListOf<Location>().apply {
                addAll(locations)
                sortBy {
                    it.accuracy
                }
            }[0]
            speedRecords[speedRecordIndex] = bestLocation.speed
            speedRecordIndex++
            if (speedRecordIndex == speedRecords.size) {
                speedRecordIndex = speedRecords.size - 1
            }
            // Idle with new coordinates means save it; every other case falls through to the speed
            // test.
            if (phoneIdle && !isSameFix(prevLocation, bestLocation)) {
                updateLocation(bestLocation)
                prevLocation = bestLocation
            } else {
                // Average of the three speed slots. Example: speeds 0, 0 and 0.6 give 0.2, so even
                // an unchanged fix is saved; all zeros with the same coordinates only updates
                // prevLocation.
                val currentLocationSpeed = speedRecords.average()
                log("handleLocationResult phoneIdle=$phoneIdle, currentLocationSpeed=$currentLocationSpeed")
                if (
                    currentLocationSpeed > 0 ||
                    !isSameFix(prevLocation, bestLocation)
                ) {
                    updateLocation(bestLocation)
                    prevLocation = bestLocation
                    previouslyIdle = false
                } else {
                    prevLocation = bestLocation
                }
            }
        }
    }

    /**
     * Exact coordinate equality; a null previous fix counts as different, so the first fix after a
     * start is always saved.
     */
    private fun isSameFix(previous: Location?, current: Location): Boolean {
        return previous != null &&
                previous.latitude == current.latitude &&
                previous.longitude == current.longitude
    }

    /**
     * True only when the active network reports internet capability; the return inside the inline
     * also blocks leaves the function directly.
     */
    private fun hasNetworkConnection(): Boolean {
        connectivityManager.activeNetwork?.also { network ->
            connectivityManager.getNetworkCapabilities(network)?.also { networkCapabilities ->
                return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            }
        }
        return false
    }

    /**
     * Flags an upload issue whenever a matching network is lost; the dose-rate observer and
     * checkLastDoseRecord read this flag.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onLost(network: Network) {
            super.onLost(network)
            log("networkCallback onLost")
            setHasRadResponderDoseUploadIssue(true)
        }
    }

    /**
     * Several transport types in one request are alternatives, so this matches a network of any of
     * the four kinds.
     */
    private fun registerNetworkCallback() {
        if (isNetworkCallbackRegistered) return
        isNetworkCallbackRegistered = true
        val networkRequest = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_BLUETOOTH)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .build()
        connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
    }

    private fun unregisterNetworkCallback() {
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }

    /**
     * Turns the latest PRD reading into dose-rate rows. Each call extends the last row, inserts a
     * new one, or both, then may send supervision data, recover uploads, feed the gradient map and
     * sync the PRD clock. Work runs on the single service thread, so calls for successive readings
     * are handled in order.
     */
    private fun checkLastDoseRecord() {
        val prdInfo = getConnectedPrdInfo()
        val address = getSelectedPrdAddress()
        if (address != null) {
            doseRateDao?.let { doseRateDao ->
                prdDataServiceScope.launch {
                    // Copy of the saved fix; with no saved location its time stays 0, and the
                    // attach rule below leaves the row without coordinates.
                    val location = Location("")
                    getLastLocation(applicationContext)?.let {
                        location.latitude = it.latitude
                        location.longitude = it.longitude
                        location.altitude = it.altitude
                        location.bearing = it.bearing
                        location.speed = it.speed
                        location.accuracy = it.accuracy
                        location.time = it.time
                    }

                    // Reading timestamp, converted using the PRD's own timezone setting.
                    val tz = prdInfo.hmiParams.dateTime.timezone.toPrdTimeZone().timeZone
                    val date =
                        prdInfo.sedPrd15KevMergedMeasurementBattery.sedPrd15Kev.measurement.dateTime.toDate(
                            tz
                        )

                    val prdTimeFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                    prdTimeFormatter.timeZone = tz
                    val prdTimeStr = prdTimeFormatter.format(date)

                    val utcFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                    utcFormatter.timeZone = TimeZone.getTimeZone("UTC")
                    val utcTimeStr = utcFormatter.format(date)

                    val timestamp = date.time

                    // During an alarm rows are kept at most 2000 ms apart, otherwise 3100 ms.
                    val insertEvery =
                        if (prdInfo.getPrdDisplayState() != SnapshotAlarmState.INITIALIZED) {
                            2000L
                        } else {
                            3100L
                        }

                    // Decides whether this reading gets a row of its own. Example: last end 10 000
                    // ms, timestamp 13 200 ms, no alarm: the diff of 3200 reaches 3100, so the old
                    // row's end moves to 13 200 and a new row is inserted as well.
                    var shouldInsertDoseRateRecord = lastDoseRateRecord?.let {
                        val timestampDiff = abs(timestamp - it.timestampEnd)
                        val shouldUpdateTimestamp = timestampDiff >= insertEvery

                        if (shouldUpdateTimestamp) {
                            it.timestampEnd = timestamp
                        }
                        // The old row is written back even when its end did not move.
                        doseRateDao.update(it)

                        // A gap of 3 min or more starts a new group and 1 min or more a new graph
                        // session, so a 3 min gap moves both counters.
                        if (timestampDiff >= 180000L) {
                            incrementDoseRateGroupIndex(applicationContext)
                        }

                        if (timestampDiff >= 60000L) {
                            incrementDoseRateGraphIndex(applicationContext)
                        }

                        val prevLocation = Location("")
                        prevLocation.latitude = it.latitude
                        prevLocation.longitude = it.longitude

                        // Change relative to the current rate. With both rates below 1.0 a 100 %
                        // change is needed, else 50 %. Example: 2.0 to 4.5 gives 2.5 / 4.5, about
                        // 0.56, so a row is inserted even within the time limit; 0.4 to 0.9 also
                        // gives about 0.56, under 1.0, so it is not.
                        val percentageChange = abs(currentDoseRate - it.doseValue_uSv_h) / currentDoseRate
                        val changeMax = if (currentDoseRate < 1.0 && it.doseValue_uSv_h < 1.0) {
                            1.0
                        } else {
                            0.5
                        }

                        shouldUpdateTimestamp || percentageChange >= changeMax
                    } ?: run {
                        true
                    }

                    // A reading without a positive PRD time never gets a row, whatever the tests
                    // above decided.
                    shouldInsertDoseRateRecord = shouldInsertDoseRateRecord && timestamp > 0L

                    if (shouldInsertDoseRateRecord) {
                        // Throttled on phone time, separately from the PRD timestamps used above.
                        val spirViewDiff = System.currentTimeMillis() - lastSupervisionSend
                        val shouldSendSupervision = spirViewDiff >= insertEvery

                        val pBattStr = getConnectedPrdDisplayItem(applicationContext).batteryPercentText

                        val latitude: Double
                        val longitude: Double
                        val shouldInsertCoordinate: Boolean

                        // IDs come from the counters in preferences; for example counters 4 and 12
                        // give dr_4 and GraphSession_12.
                        val dr_groupId = "dr_${getCurrentDoseRateGroupIndex(applicationContext)}"
                        val dr_graphId =
                            String.format(
                                "GraphSession_%d",
                                getCurrentDoseRateGraphIndex(applicationContext)
                            )
                        val doseRateStr = String.format(
                            Locale.US,
                            "%.2f",
                            currentDoseRate
                        )
                        // saveLastLocation stores the time of saving, not of the fix, so this is
                        // the age of the last saved position. With a 1 s default interval the
                        // window below is 4000 ms; with 5 s it is 20 000 ms.
                        val timeDelta = System.currentTimeMillis() - location.time
                        val phoneIdle = isPhoneIdle()
                        val isForeground = foreground()
                        // A position is attached only if a fix was saved and it is younger than
                        // four location intervals, or the phone is or was just idle. With no saved
                        // fix (time 0) the row gets 0,0 and the map no point.
                        if (location.time > 0L && ((timeDelta < LOCATION_SERVICE_DEFAULT_INTERVAL * 4 * 1000L) || phoneIdle || previouslyIdle)) {
                            latitude = location.latitude
                            longitude = location.longitude
                            shouldInsertCoordinate = true
                        } else {
                            latitude = 0.0
                            longitude = 0.0
                            shouldInsertCoordinate = false
                        }
                        val hasNetworkConnection = hasNetworkConnection()
                        val doseStr = prdInfo.sedPrd15KevMergedMeasurementBattery.sedPrd15Kev.measurement.dose.value

                        log("checkLastDoseRecord" +
                                " prdTz=${tz.displayName}" +
                                ", utcT=$utcTimeStr" +
                                ", dR=${doseRateStr}" +
                                ", d=$doseStr" +
                                ", pB=$pBattStr" +
                                ", phone=(b=${phoneBattery}" +
                                ", c=${isCharging}" +
                                ", i=$hasNetworkConnection" +
                                ", fg=${isForeground}" +
                                ", pm=${powerManager.isDeviceIdleMode})" +
                                ", serialOk=${prdInfo.isValidSerial}" +
                                ", location=(${latitude.formatLocation()}" +
                                ",${longitude.formatLocation()})" +
                                ", spirviewDiff=${(spirViewDiff)}")

                        // The new row starts and ends at the reading's timestamp; later readings
                        // extend its end through the update above.
                        val doseRateRecord = DoseRate(
                            prdAddress = address,
                            eventId = 0,
                            groupId = dr_groupId,
                            doseValue_uSv_h = currentDoseRate,
                            countRate = currentCountRate,
                            bkgDoseValue_uSv_h = currentBkgDoseValue_uSv_h,
                            bkgCountRate = currentBkgCountRate,
                            timestampStart = timestamp,
                            timestampEnd = timestamp,
                            latitude = latitude,
                            longitude = longitude,
                            altitude = location.altitude.toFloat(),
                            bearing = location.bearing,
                            speed = location.speed,
                            accuracy = location.accuracy,
                            shouldDraw = drawGradientMap(),
                            graphId = dr_graphId,
                            drawingSessionId = prdDataServiceDrawingSessionId(),
                            addedOn = System.currentTimeMillis()
                        )

                        doseRateDao.insert(doseRateRecord)

                        if (shouldSendSupervision) {
                            sendToSupervision(location)
                        }

                        // Upload recovery needs a network, active dose-record polling and a
                        // flagged upload issue: buffered readings restart the upload service,
                        // otherwise only the host connection is checked.
                        if (hasNetworkConnection) {
                            if (prdInfo.shouldPollDoseRecords) {
                                if (hasRadResponderDoseUploadIssue()) {
                                    if (hasBufferedData()) {
                                        activateRadresponderService(applicationContext)
                                    } else {
                                        checkRadresponderHostConnection()
                                    }
                                }
                            }
                        }

                        // filter out duplication
                        val insertCoordinateInGradientMap = lastDoseRateCoordinateInserted?.let {
                            it.first != latitude || it.second != longitude
                        } ?: run {
                            true
                        }
                        // A point goes to the map only with attached coordinates and an
                        // initialized map; a repeated point still goes through when the phone is
                        // idle and the app is in the foreground.
                        if (shouldInsertCoordinate &&
                            (insertCoordinateInGradientMap || (phoneIdle && foreground())) &&
                            isGradientMapInitialized()
                        ) {
                            val gradientMapLocation = Location("")
                            gradientMapLocation.latitude = latitude
                            gradientMapLocation.longitude = longitude
                            lastDoseRateCoordinateInserted = Pair(latitude, longitude)
                            notifyOnGradientMapUpdate(
                                applicationContext,
                                gradientMapLocation,
                                currentDoseRate.toFloat()
                            )
                        }

                        // The new row becomes the reference for the next reading.
                        lastDoseRateRecord = doseRateRecord

                        // Automatic clock sync only after the pairing check has cleared
                        // hasNotDonePairingTimeCheck; before that the sync-check observer asks the
                        // UI instead.
                        if (isPrdDateTimeOutOfSync() && !hasNotDonePairingTimeCheck) {
                            automaticDateTimeSync(applicationContext)
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds every observer, registers them with LocalBroadcastManager, then registers the
     * Bluetooth-state and battery receivers with the system. A non-null prdSearchObserver means
     * this already ran, so a repeated onStartCommand returns here without registering twice.
     */
    private fun registerObservers() {
        prdSearchObserver?.run {
            return
        }

        // receivers
        prdScanRequestObserver = prdStartScanRequestObserver {
            log("prdScanRequestObserver")
            startScan()
        }
        prdStopScanRequestObserver = com.brinovan.accurad.raiden.shared.prdStopScanRequestObserver {
            log("prdStopScanRequestObserver")
            stopScan()
        }
        prdClearSelectedRequestObserver = com.brinovan.accurad.raiden.shared.prdClearSelectedRequestObserver {
            log("prdClearSelectedRequestObserver")
            // Ignore repeated requests while one is still being handled.
            if (isClearingPrd) return@prdClearSelectedRequestObserver

            isClearingPrd = true

            val selectedPrd = getSelectedPrd(applicationContext)
            val address = selectedPrd.address
            val name = selectedPrd.name
            if (address.isNotEmpty()) {
                // Resets everything tied to the outgoing PRD: dose-record index and polling,
                // tokens, graph start, supervision data and settings, and connection flags, all
                // before the selection is cleared, because setDoseRecordIndex keys on the address
                // that is still selected.
                PrdUtils.getOrCreatePrdInfo(address).let { prdInfo ->
                    prdInfo.prevLastDoseRecordIndex = 0u
                    prdInfo.shouldPollDoseRecords = false
                    setDoseRecordIndex(applicationContext, 0)
                    resetLastDoseRecordRead()
                    resetDrTokenData()
                    drEvent = null
                    // Graph data older than now is left out from here on.
                    setGraphDataMinTimestamp(
                        applicationContext,
                        System.currentTimeMillis()
                    )

                    accuradDb?.clearSPIRViewData()
                    getOrCreatePrdSupervision(applicationContext, address).run {
                        spirViewIsEnabled = false
                        brinovanSupervisionUrl = ""
                        brinovanSupervisionPort = ""
                        brinovanSupervisionUsername = ""
                        brinovanSupervisionPassword = ""
                    }
                    val prd = getOrCreatePrd(applicationContext, address)
                    prd.run {
                        isRadResponderConnected = false
                        supervisionConnected = false
                        supervisionEnabled = false
                    }

                    // A connected PRD, or Bluetooth off, needs disconnectPrd, which runs on an IO
                    // coroutine; that coroutine also does the clean-up of the common path and
                    // clears isClearingPrd only at its end.
                    if (prd.isConnected || !isBtAdapterEnabled()) {
                        CoroutineScope(Dispatchers.IO).launch {
                            disconnectPrd()
                            notifyOnClosedCommunication(applicationContext, address, name)
                            notifyOnPrdDisconnected(applicationContext, address, name)
                            clearSelectedPrd(applicationContext)
                            stopLocationUpdatesJob()
                            clearLastLocation(applicationContext)
                            setRadResponderInitial(applicationContext, true)
                            isClearingPrd = false
                            hasNotDonePairingTimeCheck = true
                        }
                        return@prdClearSelectedRequestObserver
                    } else {
                        notifyOnClosedCommunication(
                            applicationContext,
                            address,
                            name
                        )
                        notifyOnPrdDisconnected(
                            applicationContext,
                            address,
                            name
                        )
                    }
                }
            }
            // Common tail for an empty address, or for a PRD that is not connected while Bluetooth
            // is on.
            clearSelectedPrd(applicationContext)
            stopLocationUpdatesJob()
            clearLastLocation(applicationContext)
            setRadResponderInitial(
                applicationContext,
                true
            )

            isClearingPrd = false
            // The next pairing must pass the date and time check again before automatic sync is
            // allowed.
            hasNotDonePairingTimeCheck = true
        }
        // Tracks search phases for the notification and connects as soon as the selected PRD
        // appears among found devices.
        prdSearchObserver = com.brinovan.accurad.raiden.shared.prdSearchObserver { searchResult ->
            log("prdSearchObserver ${searchResult.phase}, errorCode=${searchResult.errorCode ?: "null"}, screen=${powerManager.isInteractive}")

            // Broadcasts handled while the app is in the foreground count as activity, keeping
            // isPhoneIdle false for 5 s.
            if (foreground()) {
                lastActivity = System.currentTimeMillis()
            }
            setSearchPhase(searchResult.phase)
            when (searchResult.phase) {
                PrdSearchPhase.STARTED_SEARCHING -> {
                    notificationMessage = getString(R.string.prd_service_scanning)
                    getConnectedPrdDisplayItem(applicationContext).streamingDataText =
                        notificationMessage
                    updateNotification()
                }
                PrdSearchPhase.STOPPED_SEARCHING -> {
                    checkPrdAndSetNotification()
                }
                PrdSearchPhase.FOUND_DEVICES -> {
                    searchResult.foundDevices?.forEach { peripheral ->
                        log("prdSearchObserver found ${peripheral.address}, ${peripheral.name}")
                        // Only an exact address match with the selected PRD triggers a connection;
                        // other found devices are only logged.
                        getSelectedPrdAddress()?.let {
                            log("prdSearchObserver compare with selectedPrdAddress=$it")
                            if (peripheral.address == it) {
                                connectPrdWith(it, applicationContext)
                            }
                        }
                    }
                }
                else -> {}
            }

            // Any search result while a known PRD is not connected stops location tracking and
            // re-checks the status.
            with(getConnectedPrdDisplayItem(applicationContext)) {
                if (address.isNotEmpty() && !isConnected) {
                    stopLocationUpdatesJob()
                    checkSystemStatus()
                }
            }
        }
        // Mirrors connection phases into the display item and notification, starts communication
        // once per connection, and restarts scanning when the link drops or fails.
        prdConnectionObserver = com.brinovan.accurad.raiden.shared.prdConnectionObserver { connectionResult ->
            val timestampFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            val date = Date()
            val prdTimeStr = timestampFormatter.format(date)

            timestampFormatter.timeZone = TimeZone.getTimeZone("UTC")
            val utcTimeStr = timestampFormatter.format(date)

            if (foreground()) {
                lastActivity = System.currentTimeMillis()
            }

            log("prdConnectionObserver phase=${connectionResult.phase}" +
                    ", peripheral=${connectionResult.prdPeripheral.address}" +
                    ", prdTimeStr=$prdTimeStr" +
                    ", utcTimeStr=$utcTimeStr" +
                    ", phone=($phoneBattery,$isCharging)")

            setConnectionPhase(connectionResult.phase)

            val isPrdConnected = connectionResult.phase == PrdConnectionPhase.CONNECTED
            val connectionStatusText = getString(
                if (isPrdConnected) {
                    R.string.prd_connected
                } else {
                    R.string.no_prd_connected
                }
            )
            // Default text for phases not handled below.
            notificationMessage = getString(R.string.prd_service_scanning)

            when (connectionResult.phase) {
                PrdConnectionPhase.CONNECTING -> {
                    isCommunicating = false
                    notificationMessage = getString(R.string.prd_service_connecting)
                }
                PrdConnectionPhase.CONNECTED -> {
                    notificationMessage = getString(R.string.prd_service_starting_stream)

                    // Selection and startCommunicating happen only on the first CONNECTED since
                    // isCommunicating was last reset.
                    if (!isCommunicating) {
                        isCommunicating = true

                        setSelectedPrd(applicationContext, connectionResult.prdPeripheral)

                        startCommunicating(applicationContext)
                    }
                }
                PrdConnectionPhase.FAILED_TO_CONNECT -> {
                    isCommunicating = false
                }
                PrdConnectionPhase.DISCONNECTED -> {
                    isCommunicating = false
                    getSelectedPrdAddress()?.let {
                        if (it.isNotEmpty()) {
                            stopLocationUpdatesJob()
                            // New graph session, so readings after a reconnect do not continue the
                            // line from before the drop.
                            incrementDoseRateGraphIndex(applicationContext)
                        }
                    }
                }
                else -> {}
            }

            with(getConnectedPrdDisplayItem(applicationContext)) {
                isConnected = isPrdConnected
                this.connectionStatusText = connectionStatusText
                // Streaming is cleared on every connection phase; the communication and dose-rate
                // observers set it again once data flows.
                isStreaming = false
                streamingDataText = notificationMessage
                isRadResponderConnected = false
            }

            // A lost or failed link leads to a fresh status check and, if a PRD is still selected
            // and not connected, a new scan.
            if (
                connectionResult.phase == PrdConnectionPhase.DISCONNECTED ||
                connectionResult.phase == PrdConnectionPhase.FAILED_TO_CONNECT
            ) {
                checkSystemStatus()
                checkPrdAndReconnect()
            }

            updateNotification()
        }
        // Follows the communication session: on open it starts location updates, loads supervision
        // settings and marks streaming; on any phase other than COMMUNICATING it starts a new
        // drawing session and falls back to scanning.
        prdCommunicationObserver = com.brinovan.accurad.raiden.shared.prdCommunicationObserver { communicationResult ->
            log("prdCommunicationObserver prdCommunicationResult.phase=${communicationResult.phase}, phone=($phoneBattery,$isCharging)")

            if (foreground()) {
                lastActivity = System.currentTimeMillis()
            }

            setPrdCommunicationPhase(communicationResult.phase)

            var isReceivingData = false
            var prdStreamingText = ""

            when (communicationResult.phase) {
                PrdCommunicationPhase.COMMUNICATING -> {
                    notificationMessage = getString(R.string.prd_service_starting_stream)
                    prdStreamingText = notificationMessage
                }
                PrdCommunicationPhase.COMMUNICATION_OPENED -> {
                    notifyRequestLocationUpdatesStart(
                        applicationContext
                    )
                    notificationMessage = getStreamingText()
                    prdStreamingText = notificationMessage

                    loadSupervisionSettings()
                    isReceivingData = true
                }
                else -> {
                    // New drawing session ID for rows written after this break.
                    drawingSessionId = UUID.randomUUID().toString()
                    notificationMessage = getString(R.string.prd_service_idle)

                    getSelectedPrdAddress()?.let {
                        if (it.isNotEmpty()) {
                            notificationMessage = getString(R.string.prd_service_scanning)
                            prdStreamingText = notificationMessage
                        }
                    }
                }
            }
            getConnectedPrdDisplayItem(applicationContext).let {
                it.isStreaming = isReceivingData
                it.streamingDataText = prdStreamingText
            }

            // Streaming ends the scan loop; any other phase asks for a reconnect, which scans only
            // if a PRD is selected and not connected.
            if (isReceivingData) {
                stopScan()
            } else {
                checkPrdAndReconnect()
            }

            updateNotification()

            // The NFC hand-off is complete once data streams, so the pending PRD is dropped.
            if (hasPendingPrdFromNfc() && isReceivingData) {
                clearNfcPendingPrd()
            }
        }
        // Runs for every dose-rate update: refreshes display text, alarm notifications and upload
        // flags, then calls checkSystemStatus and checkLastDoseRecord.
        doseRateObserver = com.brinovan.accurad.raiden.shared.doseRateObserver { doseRateValue ->

            val lastDoseRate = lastDoseRateUpdateInMicroSv()
            lastDoseRate?.let {
                val doseRate = it.toFloat()
                gradientMapPrematureDataGatherer?.colorResource = colorResourceFor(doseRate)
            }

            notificationMessage = getString(R.string.prd_service_streaming_data)
            // Data arriving while a search is still marked running means the search can end.
            if (getSearchPhase() == PrdSearchPhase.STARTED_SEARCHING) {
                stopScan()
                updateNotification()
            }
            getSelectedPrdAddress()?.let {
                val prdInfo = PrdUtils.getOrCreatePrdInfo(it)
                // The serial must be one or more hex digits: 1A2B passes, while 1A-2B and an empty
                // string fail. An invalid serial stops supervision sends and dose-record uploads.
                prdInfo.isValidSerial =
                    Regex("^[0-9a-fA-F]+$").matches(prdInfo.about.device.serialNumberText())

                val isAccessTokenValid = isDrAccessTokenValid()
                val hasRefreshToken = drRefreshToken.isNotEmpty()
                // Polling needs drEvent set and either a valid access token or a refresh token to
                // obtain one.
                prdInfo.shouldPollDoseRecords =
                    (isAccessTokenValid || (!isAccessTokenValid && hasRefreshToken))
                            && drEvent != null
                // Row rates come from the merged measurement in the PRD info; the broadcast value
                // is used only for the display text.
                currentDoseRate = prdInfo.sedPrd15KevMergedMeasurementBattery.mergedMeasurement.meas.doseRate
                currentCountRate = prdInfo.sedPrd15KevMergedMeasurementBattery.mergedMeasurement.meas.countRate
                currentBkgDoseValue_uSv_h = prdInfo.sedPrd15KevMergedMeasurementBattery.mergedMeasurement.bkg.doseRate
                currentBkgCountRate = prdInfo.sedPrd15KevMergedMeasurementBattery.mergedMeasurement.bkg.countRate
                var doseValue = prdInfo.sedPrd15KevMergedMeasurementBattery.sedPrd15Kev.measurement.dose.value
                when (doseMeasureUnit) {
                    DoseMeasureUnit.ROENTGEN -> {
                        doseValue = convertToRoentgen(doseValue)
                    }
                    else -> {}
                }

                getConnectedPrdDisplayItem(applicationContext).apply {
                    isStreaming = true
                    streamingDataText = getStreamingText()
                    doseValueText = formatDose(doseRateValue, doseMeasureUnit)
                    doseUnitText = doseMeasureUnit.toDisplayString(applicationContext, doseRateValue)
                    cumulativeDoseValueText = formatCumulativeDose(doseValue, doseMeasureUnit)
                    cumulativeDoseValueUnit = doseMeasureUnit.toCumulativeDoseDisplayString(applicationContext)
                    // Start of the cumulative dose: measurement time minus the dose duration in
                    // seconds. Example: a reading at 12:00:00 with a duration of 3600 gives
                    // 11:00:00.
                    cumulativeDoseValueStartDate = prdInfo.sedPrd15KevMergedMeasurementBattery.sedPrd15Kev.measurement.dateTime
                        .let { dateTime ->
                            dateTime.toDate(
                                prdInfo.hmiParams.dateTime.timezone.toPrdTimeZone().timeZone
                            ).let { date ->
                                date.time - (prdInfo.sedPrd15KevMergedMeasurementBattery.sedPrd15Kev.measurement.dose.duration * 1000L)
                            }.let(::formatCumulativeDoseDateTextWith)
                        }

                    // An alarm notification is posted only on a change into DOSE_ALARM or
                    // DOSE_DANGER, so a lasting alarm notifies once.
                    val doseRateAlarmState = prdInfo.getPrdDisplayState()
                    if (prdDisplayState != doseRateAlarmState) {
                        if (
                            doseRateAlarmState == SnapshotAlarmState.DOSE_ALARM ||
                            doseRateAlarmState == SnapshotAlarmState.DOSE_DANGER
                        ) {
                            createAlarmNotification(doseRateAlarmState.toAlarmCategory(), System.currentTimeMillis())
                        }
                    }
                    prdDisplayState = doseRateAlarmState

                    if (!hasNetworkConnection()) {
                        setHasRadResponderDoseUploadIssue(true)
                    }
                    isRadResponderEnabled = isRadResponderSupervisionEnabled(applicationContext)
                    // Shown as connected only with polling active, no upload issue and a network.
                    isRadResponderConnected = prdInfo.shouldPollDoseRecords
                            && !hasRadResponderDoseUploadIssue()
                            && hasNetworkConnection()
                    supervisionConnected =
                        isSPIRViewConnected() && hasNetworkConnection()
                }
                checkSystemStatus()
                // checkLastDoseRecord launches its own coroutine on the service thread, so the row
                // is written there rather than in this broadcast call.
                checkLastDoseRecord()
            }
        }
        batteryPercentageObserver = com.brinovan.accurad.raiden.shared.batteryPercentageObserver { batteryPercentage ->
            with(getConnectedPrdDisplayItem(applicationContext)) {
                batteryLevel = batteryPercentage
                batteryPercentText = getString(R.string.percent_text, batteryPercentage)
            }
        }
        unitOfMeasureObserver = com.brinovan.accurad.raiden.shared.unitOfMeasureObserver { doseMeasureUnit ->
            log("unitOfMeasureObserver doseMeasureUnit=$doseMeasureUnit")
            this.doseMeasureUnit = doseMeasureUnit
        }
        prdEventsHistoryRequestLoadObserver = com.brinovan.accurad.raiden.shared.prdEventsHistoryRequestLoadObserver {
            getSelectedPrdAddress()?.let {
                val prdInfo = PrdUtils.getOrCreatePrdInfo(it)
                // Events are fetched only when the start and remaining history indices differ.
                if (prdInfo.startEventHistoryIndex != prdInfo.remainingEventHistoryIndex) {
                    PrdUtils.getEventsFromPrd(applicationContext)
                }
            }

        }
        // Runs only when both address and name are known. loadEvents blocks the broadcast delivery
        // thread until launchLoadEvents returns.
        prdEventsHistoryLoadedObserver = com.brinovan.accurad.raiden.shared.prdEventsHistoryLoadedObserver { eventsList ->
            getSelectedPrdAddress()?.let { address ->
                getSelectedPrdName()?.let { name ->
                    loadEvents(
                        address,
                        name,
                        eventsList
                    )
                }
            }
        }
        requestLocationUpdatesStartObserver = com.brinovan.accurad.shared.requestLocationUpdatesStartObserver {
            startLocationUpdatesJob()
        }
        // A PRD found by NFC replaces the current pairing. It is connected here only when no NFC
        // screen is opened for it and it is still pending; otherwise that screen takes over.
        prdNfcTriggerObserver = deviceFoundViaNfcObserver { peripheral ->
            unpairPrd(applicationContext)
            if (!notifyOnWillOpenNfcPendingPrdScreen(
                    applicationContext
                ) && hasPendingPrdFromNfc()
            ) {
                stopScan()
                connectNfcPendingPrd(peripheral, applicationContext)
                clearNfcPendingPrd()
            }
        }
        // stopForeground(true) removes the notification, and stopSelf leads to onDestroy, which
        // undoes the setup.
        stopPrdDataServiceRequestObserver = com.brinovan.accurad.services.stopPrdDataServiceRequestObserver {
            stopForeground(true)
            stopSelf()
        }
        prdWarningStateObserver = com.brinovan.accurad.raiden.shared.prdWarningStateObserver {
            checkSystemStatus()
        }
        // Photos and notes need an event ID; the category filter sits in the send methods.
        didAddEventPhotosObserver = com.brinovan.accurad.shared.didAddEventPhotosObserver { eventId, category, eventPhotos ->
            if (eventId.isNotEmpty()) {
                sendEventPhotosToSupervision(eventId, category, eventPhotos)
            }
        }
        didAddEventNotesObserver = com.brinovan.accurad.shared.didAddEventNotesObserver { eventId, category, eventNotes ->
            if (eventId.isNotEmpty()) {
                sendEventNotesToSupervision(eventId, category, eventNotes)
            }
        }
        // Dose record lists from the PRD go to sendToRadResponder only when they are not empty.
        prdDoseRecordHistoryLoadedObserver = com.brinovan.accurad.raiden.shared.prdDoseRecordHistoryLoadedObserver { doseRecords ->
            if (doseRecords.isNotEmpty()) {
                sendToRadResponder(doseRecords)
            }
        }
        onResetEventsScreenInterval = com.brinovan.accurad.shared.onResetEventsScreenInterval {
        }
        // Out of sync: ask the UI to sync. In sync: mark the pairing check done, which lets
        // checkLastDoseRecord sync automatically later.
        prdDateTimeSyncCheckObserver = com.brinovan.accurad.raiden.shared.prdDateTimeSyncCheckObserver {
            if (isPrdDateTimeOutOfSync()) {
                notifySyncPrdDateTime(applicationContext)
            } else {
                hasNotDonePairingTimeCheck = false
            }
        }

        // register broadcast observers
        arrayOf(
            prdScanRequestObserver,
            prdStopScanRequestObserver,
            prdClearSelectedRequestObserver,
            prdSearchObserver,
            prdConnectionObserver,
            prdCommunicationObserver,
            doseRateObserver,
            batteryPercentageObserver,
            unitOfMeasureObserver,
            prdEventsHistoryLoadedObserver,
            prdEventsHistoryRequestLoadObserver,
            prdNfcTriggerObserver,
            requestLocationUpdatesStartObserver,
            stopPrdDataServiceRequestObserver,
            prdWarningStateObserver,
            didAddEventPhotosObserver,
            didAddEventNotesObserver,
            prdDoseRecordHistoryLoadedObserver,
            onResetEventsScreenInterval,
            prdDateTimeSyncCheckObserver,
        ).forEach {
            // Observer fields that are still null are skipped.
            val (receiver, intentFilter) = it ?: return@forEach
            LocalBroadcastManager.getInstance(applicationContext)
                .registerReceiver(receiver, intentFilter)
        }

        // These receivers are system-wide; the battery broadcast is sticky, so its receiver gets
        // the current level right after registering.
        registerReceiver(
            btAdapterStateChangeReceiver,
            IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        )

        registerReceiver(
            batteryChangedBroadcastReceiver,
            IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        )

        log("registerObservers")
    }

    /**
     * Unregisters the same local receivers and both system receivers; onDestroy calls it.
     */
    private fun unregisterObservers() {
        // unregister broadcast observers
        arrayOf(
            prdScanRequestObserver,
            prdStopScanRequestObserver,
            prdClearSelectedRequestObserver,
            prdSearchObserver,
            prdConnectionObserver,
            prdCommunicationObserver,
            doseRateObserver,
            batteryPercentageObserver,
            unitOfMeasureObserver,
            prdEventsHistoryLoadedObserver,
            prdEventsHistoryRequestLoadObserver,
            prdNfcTriggerObserver,
            requestLocationUpdatesStartObserver,
            stopPrdDataServiceRequestObserver,
            prdWarningStateObserver,
            didAddEventPhotosObserver,
            didAddEventNotesObserver,
            prdDoseRecordHistoryLoadedObserver,
            onResetEventsScreenInterval,
            prdDateTimeSyncCheckObserver,
        ).forEach {
            val (receiver, _) = it ?: return@forEach
            LocalBroadcastManager.getInstance(applicationContext)
                .unregisterReceiver(receiver)
        }

        unregisterReceiver(btAdapterStateChangeReceiver)
        unregisterReceiver(batteryChangedBroadcastReceiver)

        log("unregisterObservers")
    }

    /**
     * One cycle: with Bluetooth on, clear found devices, search for 15 s and stop; with Bluetooth
     * off, report failure code 3. Each cycle ends with a 2.5 s pause, so a full cycle lasts about
     * 17.5 s, and stopScan takes effect only at the end of the current one.
     */
    private suspend fun scanForPeripherals() {
        do {
            if (isBtAdapterEnabled()) {
                clearFoundDevices()
                startSearchingForPrds(applicationContext)

                delay(15000L)

                stopSearchingForPrds(applicationContext)
            } else {
                notifyOnFailedToSearchForPrds(applicationContext, 3)
            }

            delay(2500L)
        } while (isScanning)
    }

    private var btAdapterStateChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            checkSystemStatus()
        }
    }

    private var batteryChangedBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.run {
                // Level scaled to a percentage: level 45 of scale 100 gives 45.0, level 3 of scale
                // 4 gives 75.0.
                phoneBattery = (getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100).toFloat() / getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                isCharging = (getIntExtra(BatteryManager.EXTRA_STATUS, -1) == BatteryManager.BATTERY_STATUS_CHARGING)
            }
        }
    }

    /**
     * The flag is set before launching, so a second call returns at once.
     */
    private fun startScan() {
        isScanning.apply {
            if (this) return
        }
        isScanning = true
        val previousScanJob = scanJob
        scanJob = CoroutineScope(Dispatchers.IO).launch {
            // Waits for a loop still finishing its last cycle, so two loops never overlap. That
            // loop goes on if scanning was asked for again; a stop made meanwhile starts none.
            previousScanJob?.join()
            if (isScanning) scanForPeripherals()
        }
        log("startScan")
    }

    /**
     * Only clears the flag; the running loop finishes its current cycle and then exits.
     */
    private fun stopScan() {
        isScanning = false
        log("stopScan")
    }

    /**
     * Parses the fixed default date as UTC into epoch milliseconds; a null parse result leaves
     * defaultPrdTime at 0.
     */
    private fun initPrdDefaultTime() {
        val prdDefaultDateStr = "0002-12-01T00:00:00.000Z"
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        formatter.parse(prdDefaultDateStr)?.let { defaultDate ->
            defaultPrdTime = defaultDate.time
        }
    }

    /**
     * Android 12 and later require an explicit mutability flag, so FLAG_IMMUTABLE is added there.
     * The request code keeps pending intents for the same activity apart; FLAG_UPDATE_CURRENT
     * updates an existing one with a matching code.
     */
    private fun createPendingIntent(intent: Intent, requestCode: Int = 0): PendingIntent {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getActivity(
                applicationContext, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            PendingIntent.getActivity(
                applicationContext, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
    }

    /**
     * Re-posts the persistent notification with the current message under the foreground ID.
     */
    private fun updateNotification() {
        val contentIntent = createPendingIntent(
            intent = Intent(
                applicationContext,
                MainActivity::class.java
            )
        )

        val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setContentTitle(getString(R.string.prd_service_title))
            .setContentText(notificationMessage)
            .setSmallIcon(R.drawable.notification_prd_service)
            .setContentIntent(contentIntent)
            .build()

        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(NOTIFICATION_ID, notification)
    }

    /**
     * Streaming takes precedence over searching, which takes precedence over idle.
     */
    private fun checkPrdAndSetNotification() {
        getConnectedPrdDisplayItem(applicationContext).let {
            notificationMessage = getString(R.string.prd_service_idle)
            if (it.isStreaming) {
                notificationMessage = getString(R.string.streaming_data)
            } else if (isSearching()) {
                notificationMessage = getString(R.string.prd_service_scanning)
            }
        }
        updateNotification()
    }

    /**
     * startScan returns at once while a scan already runs, so repeated calls keep a single scan
     * loop.
     */
    private fun checkPrdAndReconnect() {
        val prdDisplayItem = getConnectedPrdDisplayItem(applicationContext)
        log("checkPrdAndReconnect address=${prdDisplayItem.address}, isConnected=${prdDisplayItem.isConnected}")
        if (
            !getSelectedPrd(applicationContext).address.isNullOrEmpty() &&
            !prdDisplayItem.isConnected
        ) {
            startScan()
        }
    }

    /**
     * Saves a new best fix, broadcasts it to the UI and logs it; the distance to the previously
     * saved location, 0 when none, is used only for the log.
     */
    fun updateLocation(bestLocation: Location) {
        val prevLoc = getLastLocation(applicationContext)
        val distanceInMeters = prevLoc?.distanceTo(bestLocation) ?: 0.0f

        // Until the gradient map exists, each saved fix moves the collection start time to now.
        if (!isGradientMapInitialized()) {
            setLocationCollectionStart(
                System.currentTimeMillis()
            )
        }

        saveLastLocation(applicationContext, bestLocation)
        notifyOnLocationUpdated(
            applicationContext,
            bestLocation
        )
        // A new position ends the post-idle period in which checkLastDoseRecord attaches an older
        // fix.
        if (previouslyIdle) {
            previouslyIdle = false
        }
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        val timestampStr = formatter.format(Date(bestLocation.time))
        log("update location (${
            bestLocation.latitude.formatLocation()
        },${
            bestLocation.longitude.formatLocation()
        }), bearing=${
            bestLocation.bearing.toIntForQuery()
        }, speed=${
            bestLocation.speed.formatLocationExport()
        }, accuracy=${
            bestLocation.accuracy.formatLocationExport()
        }, distance=${distanceInMeters.formatLocationExport()}, mode=${
            locationServiceMode.toLocationServiceModeStr()
        }, locTimestamp=$timestampStr")
    }

    @SuppressLint("MissingPermission")
    private fun startLocationUpdatesJob() {
        // Queued rather than run directly, so starts and stops take effect in the order they were
        // asked for.
        jobDispatcher.enqueue(SerialJob {
            requestLocationUpdates()
        })
    }

    fun stopLocationUpdatesJob() {
        jobDispatcher.enqueue(SerialJob {
            stopLocationUpdates()
        })
    }

    @SuppressLint("MissingPermission")
    private fun requestLocationUpdates() {
        val phoneIdle = isPhoneIdle()
        if (!isAccessFineLocationGranted(applicationContext)) return

        // Start time in milliseconds of elapsed realtime, a clock that keeps counting in sleep and
        // does not jump when the wall clock is changed.
        seLocationUpdateStartTimeInMillis(SystemClock.elapsedRealtimeNanos() / 1000000)
        locationServiceMode = LOCATION_SERVICE_DEFAULT_MODE
        var interval = LOCATION_SERVICE_DEFAULT_INTERVAL
        var fastestInterval = LOCATION_SERVICE_DEFAULT_FASTEST_INTERVAL
        if (phoneIdle) {
            locationServiceMode = LocationRequest.PRIORITY_NO_POWER
            // Only the interval changes when idle; the fastest interval keeps its default.
            interval = 3600
            if (accelerometer == null) {
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
                    ?.let { sensorType ->
                        accelerometer = sensorType
                    }
            }
            accelerometer?.let {
                sensorManager.registerListener(
                    accelerometerEventListener,
                    it,
                    SensorManager.SENSOR_DELAY_NORMAL
                )
            }
        } else {
            if (accelerometer != null) {
                sensorManager.unregisterListener(accelerometerEventListener)
                accelerometer = null
            }
            // Debug overrides, in seconds, apply only in the active mode; an empty setting keeps
            // the default.
            debugUtil?.let {
                val secondStr = "DebugUtil.Preferences.Location.Service.Interval"
                var stringValue = it.getStringSetting(secondStr)
                if (stringValue.isNotEmpty()) {
                    interval = Integer.parseInt(stringValue)
                }
                val secondFastestStr = "DebugUtil.Preferences.Location.Service.Fastest.Interval"
                stringValue = it.getStringSetting(secondFastestStr)
                if (stringValue.isNotEmpty()) {
                    fastestInterval = Integer.parseInt(stringValue)
                }
            }
        }

        val locationServiceModeStr = locationServiceMode.toLocationServiceModeStr()

        LocationRequest.create().apply {
            // Intervals are held in seconds and converted here. Example: on Android R and later
            // the default 1 s becomes 1000 ms; on older versions 5 s and 2 s become 5000 and 2000
            // ms.
            setInterval(interval * 1000L)
            setFastestInterval(fastestInterval * 1000L)
            priority = locationServiceMode
        }.run {
            locationProviderClient.requestLocationUpdates(
                this,
                locationCallback,
                null
            )
        }
        log("requestLocationUpdates mode=$locationServiceModeStr, interval=${interval}, fastestInterval=${fastestInterval}")
        // Replays the saved fix when idle, since the no-power request may not deliver one soon.
        if (phoneIdle) {
            getLastLocation(applicationContext)?.let {
                updateLocation(it)
            }
        }
    }

    /**
     * Removes both the location request and the accelerometer listener, so the next start sets up
     * whichever the idle state calls for; the accelerometer field stays set, so a later idle
     * request reuses the sensor.
     */
    private fun stopLocationUpdates() {
        locationProviderClient.removeLocationUpdates(locationCallback)
        sensorManager.unregisterListener(accelerometerEventListener)
        log("stopLocationUpdates")
    }

    /**
     * Posts a separate auto-cancelling alarm notification. The counter value serves as tag,
     * notification ID and pending-intent request code, so alarms do not replace each other.
     */
    fun createAlarmNotification(category: AlarmCategory, timestamp: Long) {
        val cat = getString(category.nameStringResource()).uppercase(Locale.getDefault())
        log("createAlarmNotification $cat")
        val nId = alarmNotificationId.incrementAndGet()
        val formatter = SimpleDateFormat("dd/MM/yyyy h:mm:ss aa", Locale.US)
        val contentIntent = createPendingIntent(
            intent = Intent(
                applicationContext,
                MainActivity::class.java
            ), nId
        )

        val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setContentTitle(getString(category.nameStringResource()).uppercase(Locale.getDefault()))
            .setContentText(formatter.format(timestamp.toDate()))
            .setSmallIcon(R.drawable.notification_trefoil)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .build()

        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(nId.toString(), nId, notification)
    }

    /**
     * Shows at most one warning banner, picking the first failed check in this order: Bluetooth
     * off, invalid serial, unsupported software, calibration expired, low battery. All checks but
     * the first apply only while connected. With no failure it refreshes the USB flag and hides
     * the banner.
     */
    private fun checkSystemStatus() {
        if (!isBtAdapterEnabled()) {
            setInAppNotificationData(
                InAppNotificationData(
                    title = getString(R.string.warning),
                    content = getString(R.string.bluetooth_is_off),
                    iconResource = R.drawable.exclamation_solid_21_ffffff,
                    textColorResource = R.color.white,
                    bgColorResource = R.color.bg_default_inapp_notification
                )
            )
            notifyShowInAppNotification(applicationContext)
            // With Bluetooth off, a selected PRD is also disconnected.
            getSelectedPrd(applicationContext)?.let { bluetoothDevice ->
                if (bluetoothDevice.address.isNotEmpty()) {
                    disconnectPrd()
                }
            }

            return
        } else if (!getConnectedPrdInfo().isValidSerial && getConnectedPrdDisplayItem(
                applicationContext
            ).isConnected
        ) {
            setInAppNotificationData(
                InAppNotificationData(
                    title = getString(R.string.warning),
                    content = getString(R.string.prd_serial_error),
                    iconResource = R.drawable.exclamation_solid_21_ffffff,
                    textColorResource = R.color.white,
                    bgColorResource = R.color.bg_default_inapp_notification
                )
            )
            notifyShowInAppNotification(applicationContext)

            return
        } else if (!isPrdSoftwareSupported() && getConnectedPrdDisplayItem(applicationContext).isConnected) {
            setInAppNotificationData(
                InAppNotificationData(
                    title = getString(R.string.warning),
                    content = getString(R.string.prd_firmware_warning),
                    iconResource = R.drawable.exclamation_solid_21_ffffff,
                    textColorResource = R.color.white,
                    bgColorResource = R.color.bg_default_inapp_notification
                )
            )
            notifyShowInAppNotification(applicationContext)

            return
        } else if (!isPrdCalibrated() && getConnectedPrdDisplayItem(
                applicationContext
            ).isConnected
        ) {
            setInAppNotificationData(
                InAppNotificationData(
                    title = getString(R.string.warning),
                    content = getString(R.string.prd_needs_calibration),
                    iconResource = R.drawable.exclamation_solid_21_ffffff,
                    textColorResource = R.color.white,
                    bgColorResource = R.color.bg_default_inapp_notification,
                    link = InAppNotificationLink(
                        title = getString(R.string.contact_brinovan_message),
                        data = "",
                        textColorResource = R.color.white
                    )
                )
            )
            notifyShowInAppNotification(applicationContext)

            return
        } else if (!isPrdBatteryOk() && getConnectedPrdDisplayItem(applicationContext).isConnected) {
            setInAppNotificationData(
                InAppNotificationData(
                    title = getString(R.string.warning),
                    content = getString(R.string.prd_battery_low),
                    iconResource = R.drawable.exclamation_solid_21_ffffff,
                    textColorResource = R.color.white,
                    bgColorResource = R.color.bg_default_inapp_notification,
                    link = InAppNotificationLink(
                        title = getString(R.string.learn_how),
                        data = "accuradtraining://battery_page",
                        textColorResource = R.color.white
                    )
                )
            )
            notifyShowInAppNotification(applicationContext)

            return
        }

        // The USB flag is updated only when no warning returned early.
        getConnectedPrdDisplayItem(applicationContext).apply {
            usbConnected = isPrdUsbConnected()
        }
        clearInAppNotificationData()
        notifyHideInAppNotification(applicationContext)
    }

    /**
     * Calibrated while the calibration-expired bit is clear in the PRD state word.
     */
    private fun isPrdCalibrated(): Boolean {
        return getConnectedPrdInfo().sedPrd15KevMergedMeasurementBattery.run {
            (state and SystemState.SYSTEM_STATE_CALIBRATION_EXPIRED.value) <= 0
        }
    }

    /**
     * The battery counts as fine while bit value 1 of the battery state is clear.
     */
    private fun isPrdBatteryOk(): Boolean {
        return getConnectedPrdInfo().sedPrd15KevMergedMeasurementBattery.run {
            battery.run {
                (state and 1) <= 0
            }
        }
    }

    private fun isE2POk(): Boolean {
        return getConnectedPrdInfo().sedPrd15KevMergedMeasurementBattery.run {
            (state and SystemState.SYSTEM_STATE_E2P_FAILURE.value) <= 0
        }
    }

    private fun isPrdSearching(): Boolean {
        return getConnectedPrdInfo().sedPrd15KevMergedMeasurementBattery.run {
            (state and SystemState.SYSTEM_STATE_SEARCH_MODE.value) > 0
        }
    }

    /**
     * USB counts as connected when bit value 4 of the battery state is set.
     */
    private fun isPrdUsbConnected(): Boolean {
        return getConnectedPrdInfo().sedPrd15KevMergedMeasurementBattery.run {
            battery.run {
                (state and 4) > 0
            }
        }
    }

    /**
     * Treats the PRD as supported unless it is selected, streaming and reports a software version
     * below the minimum. The minimum comes from a debug setting when one is set, else from the
     * built-in value; with no DebugUtil instance the check is not made.
     */
    private fun isPrdSoftwareSupported(): Boolean {
        var softwareIsSupported = true
        getSelectedPrdAddress()?.let {
            if (it.isNotEmpty()) {
                if (getConnectedPrdDisplayItem(applicationContext).isStreaming) {
                    val tag = "DebugUtil.Preferences.Prd.Software.Min.Version"
                    debugUtil?.let { debug ->
                        val setting = debug.getStringSetting(tag)
                        // falls back to the built-in minimum software version when no override is set
                        val minSoftwareVersion = when (setting.isEmpty()) {
                            true -> 0x01030000u.softwareVersionText().toSoftwareVersion()
                            else -> setting.toSoftwareVersion()
                        }
                        val currentSoftwareVersion = getConnectedPrdInfo().about.softwareVersion
                        if (currentSoftwareVersion.compareSoftwareVersion(minSoftwareVersion) < 0) {
                            softwareIsSupported = false
                        }
                    }
                }
            }
        }
        return softwareIsSupported
    }

    /**
     * Copies supervision settings from the PRD's stored JSON into the saved settings; a missing or
     * unreadable JSON leaves them unchanged.
     */
    private fun loadSupervisionSettings() {
        log("loadSupervisionSettings")
        getConnectedPrdInfo().run {
            supervisionJson?.run {
                toSupervisionSettingsItem()?.let { supervisionSettings ->
                    getConnectedPrdSupervision(applicationContext).run {
                        spirViewIsEnabled = supervisionSettings.spirViewIsEnabled
                        brinovanSupervisionUrl = supervisionSettings.brinovanSupervisionUrl
                        brinovanSupervisionPort = supervisionSettings.brinovanSupervisionPort
                        brinovanSupervisionUsername = supervisionSettings.brinovanSupervisionUsername
                        brinovanSupervisionPassword = supervisionSettings.brinovanSupervisionPassword
                    }
                }
            }
        }
    }

    /**
     * The streaming message depends on whether supervision is enabled.
     */
    private fun getStreamingText(): String {
        val streamingTextId =
            if (getConnectedPrdSupervision(applicationContext).spirViewIsEnabled)
                R.string.spirview_mobile else R.string.streaming_data
        return getString(streamingTextId)
    }

    /**
     * Sends the location to supervision when the serial is valid and supervision is enabled,
     * updating the display flags either way; an invalid serial returns before touching anything.
     * Recording the send time here is what throttles checkLastDoseRecord.
     */
    private fun sendToSupervision(location: Location) {
        val currentTimeMillis = System.currentTimeMillis()
        with(getConnectedPrdInfo()) {
            if (!isValidSerial) return
        }
        val spirViewIsEnabled = getConnectedPrdSupervision(applicationContext).spirViewIsEnabled
        if (spirViewIsEnabled) {
            lastSupervisionSend = currentTimeMillis
            getConnectedPrdDisplayItem(applicationContext).apply {
                supervisionEnabled = true
                supervisionConnected = isSPIRViewConnected() && hasNetworkConnection()
            }
            sendDataToSPIRView(applicationContext, location)
        }
        else {
            getConnectedPrdDisplayItem(applicationContext).apply {
                supervisionEnabled = false
                supervisionConnected = false
            }
        }
    }

    /**
     * Only categories other than the dose alarms and UNKNOWN are sent, and nothing when
     * supervision is off or the filter leaves the list empty.
     */
    fun sendEventsToSupervision(alarms: List<AppAlarm>) {
        with(getConnectedPrdSupervision(applicationContext)) {
            if (spirViewIsEnabled) {
                alarms.filter {
                    it.category != AlarmCategory.DOSE_DANGER.toString() &&
                            it.category != AlarmCategory.DOSE_HIGH.toString() &&
                            it.category != AlarmCategory.UNKNOWN.toString()
                }.apply {
                    if (isNotEmpty()) {
                        sendEventsToSPIRView(applicationContext, this)
                    }
                }
            }
        }
    }

    /**
     * Same category rule as events, plus a non-empty category.
     */
    private fun sendEventPhotosToSupervision(alarmId: String, category: String, photos: List<String>) {
        with(getConnectedPrdSupervision(applicationContext)) {
            if (spirViewIsEnabled && category.isNotEmpty() &&
                    category != AlarmCategory.DOSE_HIGH.toString() &&
                    category != AlarmCategory.DOSE_DANGER.toString() &&
                    category != AlarmCategory.UNKNOWN.toString()) {
                sendEventPhotosToSPIRView(applicationContext, alarmId, photos)
            }
        }
    }

    private fun sendEventNotesToSupervision(alarmId: String, category: String, notes: String) {
        with(getConnectedPrdSupervision(applicationContext)) {
            if (spirViewIsEnabled && category.isNotEmpty() &&
                    category != AlarmCategory.DOSE_HIGH.toString() &&
                    category != AlarmCategory.DOSE_DANGER.toString() &&
                    category != AlarmCategory.UNKNOWN.toString()) {
                sendEventNotesToSPIRView(applicationContext, alarmId, notes)
            }
        }
    }

    private fun checkRadResponderToken() {
        val isRadResponderSupervisionEnabled = isRadResponderSupervisionEnabled(applicationContext)
        if (
            isRadResponderSupervisionEnabled &&
            (System.currentTimeMillis() - lastRadResponderEquipTokenCheck) >= 3 * 60_000L
        ) {
            lastRadResponderEquipTokenCheck = System.currentTimeMillis()
            val isTokenValid = isDrAccessTokenValid()
            val hasRefreshToken = drRefreshToken.isNotEmpty()
            log("checkRadResponderToken isTokenValid=$isTokenValid, hasRefreshToken=$hasRefreshToken")
            if (!isTokenValid && hasRefreshToken && isRadResponderSupervisionEnabled) {
                refreshDoseRateToken(
                    applicationContext
                ) {
                    log("checkRadResponderToken refreshDoseRateToken isOkay=$it")
                }
            }
        }

    }

    /**
     * Picks which PRD dose records to upload by comparing the stored dose-record index with the
     * PRD's last index, then starts the upload on an IO coroutine when dose-record supervision is
     * enabled. Nothing happens for an invalid serial.
     */
    private fun sendToRadResponder(doseRecords: List<DoseLogData>) {
        val prdInfo = getConnectedPrdInfo()
        if (!prdInfo.isValidSerial)
            return
        val prevLastDoseRecordIndex = prdInfo.prevLastDoseRecordIndex.toInt()
        var latestDoseRecordIndex = getDoseRecordIndex(applicationContext)
        var isInitialConnection = false
        var isPossiblyReset = false
        // A stored index of 0 is treated as a first connection: only the record at the PRD's last
        // index is sent. Example: stored 0 with PRD last index 57 sends record 57.
        if (latestDoseRecordIndex == 0) {
            latestDoseRecordIndex = prevLastDoseRecordIndex
            isInitialConnection = true
        } else if (latestDoseRecordIndex > prevLastDoseRecordIndex) {
            log("sendToRadResponder Prd Dose Records possibly reset")
            if (prevLastDoseRecordIndex > 1) {
                latestDoseRecordIndex = prevLastDoseRecordIndex - 1
            } else {
                latestDoseRecordIndex = 1
            }
            isPossiblyReset = true
        }

        log("sendToRadResponder isInitialConnection=$isInitialConnection, latestDoseRecordIndex=$latestDoseRecordIndex")
        // only records newer than the last one read, unless this is the first read or the PRD was reset
        val unsentRecords =
                if (!isPossiblyReset && !isInitialConnection) {
                    // Normal case: every record after the stored index, in index order. Example:
                    // stored 50 with records 48 to 57 sends 51 to 57.
                    doseRecords.sortedBy { record ->
                        record.index
                    }.filter { record ->
                        record.index.toInt() > latestDoseRecordIndex
                    }
                } else {
                    doseRecords.filter { record ->
                        record.index.toInt() == latestDoseRecordIndex
                    }
                }
        // Each record and its converted form are logged; the converted value is not used further
        // here.
        unsentRecords.forEach {
            log("Found DoseLog $it")
            val radResponderDoseReading = it.toRadResponderDoseReading(applicationContext)
            log("RadResponderDoseReading $radResponderDoseReading")
        }
        if (unsentRecords.isNotEmpty()) {
            val isRadResponderEnabled =
                isRadResponderSupervisionEnabled(applicationContext)
            log("sendToRadResponder isRadResponderEnabled=$isRadResponderEnabled, unsentRecords=${unsentRecords.size}")
            if (isRadResponderEnabled) {
                // Runs on IO, off the broadcast thread; with dose-record supervision off the
                // records are only logged.
                CoroutineScope(Dispatchers.IO).launch {
                    sendUnsentRecordsToRadResponder(unsentRecords)
                }
            }
        } else {
            log("sendToRadResponder unsentRecords is empty")
        }
    }

    private fun checkPhoneState() {
        IntentFilter(Intent.ACTION_BATTERY_CHANGED).let { filter ->
            applicationContext.registerReceiver(null, filter)
        }?.let {
            with(it) {
                phoneBattery = (getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100).toFloat() / getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                isCharging = (getIntExtra(BatteryManager.EXTRA_STATUS, -1) == BatteryManager.BATTERY_STATUS_CHARGING)
            }
        }
    }

    /**
     * A missing adapter counts as disabled.
     */
    private fun isBtAdapterEnabled(): Boolean {
        return btAdapter?.isEnabled ?: false
    }

    private fun loadEvents(
        prdAddress: String,
        prdName: String,
        eventsList: List<EventDescriptionLite>
    ): Job = runBlocking {
        launchLoadEvents(prdAddress, eventsList, prdName)
    }

    /**
     * Compares the PRD's last measurement time with now, and the PRD timezone's current offset
     * with the phone's. Out of sync means more than 3 whole minutes apart or any offset
     * difference. Example: a gap of 3 min 59 s truncates to 3 and passes, 4 min does not; a PRD at
     * UTC+1 with the phone at UTC+2 always counts as out of sync.
     */
    private fun isPrdDateTimeOutOfSync(): Boolean {
        val connectedPrdInfo = getConnectedPrdInfo()
        val tz = connectedPrdInfo.hmiParams.dateTime.timezone.toPrdTimeZone().timeZone
        val date =
            connectedPrdInfo.sedPrd15KevMergedMeasurementBattery.sedPrd15Kev.measurement.dateTime.toDate(
                tz
            )
        // A Calendar's millis are the current instant whatever zone it is built with, so the zone
        // matters only for the offset check.
        val calendar = Calendar.getInstance(tz)
        val currentTimeZone = TimeZone.getDefault()

        val diff = Math.abs(date.time - calendar.timeInMillis)
        val diffInMin = TimeUnit.MINUTES.convert(diff, TimeUnit.MILLISECONDS)

        val currentTimeInMillis = System.currentTimeMillis()
        val offsetDiff = abs(tz.getOffset(currentTimeInMillis) - currentTimeZone.getOffset(currentTimeInMillis))

        val formatter = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")

        return diffInMin > 3 || offsetDiff > 0
    }
}

const val PRD_DEFAULT_MIN_SORTWARE_VERSION_VALUE = android.R.style.Animation

/**
 * 60 000, 3 600 000 and 86 400 000 ms.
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

/**
 * Local action for the stop request, sent by stopPrdDataService and matched by
 * stopPrdDataServiceRequestObserver.
 */
private const val INTENT_PRD_DATA_SERVICE_STOP = "com.brinovan.accurad.prd_data_service.intent.stop"

/**
 * Same values as the row spacing in checkLastDoseRecord: 2000 ms during an alarm, 3100 ms
 * otherwise.
 */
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
/**
 * Stored per PRD: getDoseRecordIndex and setDoseRecordIndex append a dot and the selected address.
 */
private const val PREF_DOSE_RECORD_INDEX = "PrdDataService.Preferences.Dose.Record.Index"

// High accuracy location priority
val LOCATION_SERVICE_DEFAULT_MODE = 100

/**
 * In seconds, like the other interval constants.
 */
const val LOCATION_SERVICE_INTERVAL_LOWPOWER = 3600
const val LOCATION_SERVICE_MIN_INTERVAL = 1 // in seconds
const val LOCATION_SERVICE_TIMEOUT = 5000L

/**
 * Seconds; Android R and later use 1 s for both intervals, older versions 5 s and 2 s.
 */
val LOCATION_SERVICE_DEFAULT_INTERVAL = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) LOCATION_SERVICE_MIN_INTERVAL else 5
val LOCATION_SERVICE_DEFAULT_FASTEST_INTERVAL = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) LOCATION_SERVICE_MIN_INTERVAL else 2

const val PRD_SERVICE_LOGGER = "PrdDataService"
const val PRDSERVICE_PREFERENCES = "PrdDataService.Preferences"

/**
 * Same pattern as the graph ID built in checkLastDoseRecord.
 */
const val GRAPH_FORMAT = "GraphSession_%d"

/**
 * Process-wide run flag, set in onStartCommand and cleared at the end of onDestroy;
 * startPrdDataService reads it.
 */
internal var isRunning: Boolean = false

/**
 * Geohash state kept for the whole process; clearLastLocation resets all three.
 */
private var lastGeohash: GeoHash? = null
private var lastServiceLocation: Location? = null
internal var geoHashes: MutableMap<String, GeoHashCount> = mutableMapOf() // Dictionary<GeohashShortened, Count>

/**
 * Time of the last counted activity, refreshed by the service's observers while in the foreground
 * and by the accelerometer listener; isPhoneIdle compares against it.
 */
internal var lastActivity: Long = System.currentTimeMillis()

/**
 * Drawing session of new dose-rate rows; the communication observer replaces it whenever a session
 * is not open, so drawings split at each break.
 */
private var drawingSessionId = UUID.randomUUID().toString()

fun prdDataServiceDrawingSessionId(): String = drawingSessionId

/**
 * Skips the start while an instance runs. ContextCompat uses startForegroundService on Android O
 * and later and startService before that.
 */
fun startPrdDataService(context: Context) {
    if (isRunning)
        return

    ContextCompat.startForegroundService(context, Intent(context, PrdDataService::class.java))
}

/**
 * Turns autostart off first, then asks a running service to stop; with no service running, the
 * broadcast has no receiver.
 */
fun stopPrdDataService(context: Context) {
    setPrdServiceAutoStartEnabled(context, false)
    LocalBroadcastManager.getInstance(context)
        .sendBroadcast(Intent(INTENT_PRD_DATA_SERVICE_STOP))
}

/**
 * Pairs a receiver that runs the action with a filter for the local stop action, in the shape
 * registerObservers expects.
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
 * SharedPreferences has no double type, so the exact IEEE bits are stored as a long and read back
 * by getDouble.
 */
fun SharedPreferences.Editor.putDouble(key: String, value: Double): SharedPreferences.Editor {
    return putLong(key, value.toRawBits())
}

/**
 * The default is encoded the same way, so a missing key returns exactly the default.
 */
fun SharedPreferences.getDouble(key: String, default: Double): Double {
    return Double.fromBits(getLong(key, default.toRawBits()))
}

/**
 * Removing the provider key is what makes getLastLocation return null from now on; the geohash
 * state is reset as well. apply writes asynchronously.
 */
fun clearLastLocation(context: Context) {
    val pref: SharedPreferences = Security.getSharedPreferences(context, PRDSERVICE_PREFERENCES).also {
        it.edit().apply {
            remove(PREF_LOCATION_LATITUDE)
            remove(PREF_LOCATION_LONGITUDE)
            remove(PREF_LOCATION_ALTITUDE)
            remove(PREF_LOCATION_BEARING)
            remove(PREF_LOCATION_SPEED)
            remove(PREF_LOCATION_ACCURACY)
            remove(PREF_LOCATION_PROVIDER)
            remove(PREF_LOCATION_TIME)
        }.apply()
    }

    lastGeohash = null
    lastServiceLocation = null
    geoHashes.clear()
}

/**
 * Stores the fix fields together with the current phone time, not the fix time;
 * checkLastDoseRecord measures freshness from this saved time.
 */
fun saveLastLocation(context: Context, location: Location) {
    val pref: SharedPreferences = Security.getSharedPreferences(context, PRDSERVICE_PREFERENCES).also {
        it.edit().apply {
            putDouble(PREF_LOCATION_LATITUDE, location.latitude)
            putDouble(PREF_LOCATION_LONGITUDE, location.longitude)
            putDouble(PREF_LOCATION_ALTITUDE, location.altitude)
            putFloat(PREF_LOCATION_BEARING, location.bearing)
            putFloat(PREF_LOCATION_SPEED, location.speed)
            putFloat(PREF_LOCATION_ACCURACY, location.accuracy)
            putString(PREF_LOCATION_PROVIDER, location.provider)
            putLong(PREF_LOCATION_TIME, System.currentTimeMillis())
        }.apply()
    }
}

/**
 * The provider acts as the presence marker: without it null is returned, otherwise any missing
 * field reads as 0.
 */
fun getLastLocation(context: Context): Location? {
    val pref: SharedPreferences = Security.getSharedPreferences(context, PRDSERVICE_PREFERENCES).also {
        val provider: String? = it.getString(PREF_LOCATION_PROVIDER, null)
        return provider?.let { provider ->
            return Location(provider).apply {
                latitude = it.getDouble(PREF_LOCATION_LATITUDE, 0.0)
                longitude = it.getDouble(PREF_LOCATION_LONGITUDE, 0.0)
                altitude = it.getDouble(PREF_LOCATION_ALTITUDE, 0.0)
                bearing = it.getFloat(PREF_LOCATION_BEARING, 0.0f)
                speed = it.getFloat(PREF_LOCATION_SPEED, 0.0f)
                accuracy = it.getFloat(PREF_LOCATION_ACCURACY, 0.0f)
                time = it.getLong(PREF_LOCATION_TIME, 0)
            }
        }
    }

    return null
}

/**
 * Read, add one, write back: 4 becomes 5. Shared by all PRDs, unlike the dose-record index.
 */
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

/**
 * The key uses the current selected address, so callers must set the index before the selection
 * changes; with no selection the key ends in a dot.
 */
fun setDoseRecordIndex(context: Context, index: Int) {
    val selectedPrdId: String = selectedPrdAddress ?: ""

    val pref: SharedPreferences = Security.getSharedPreferences(context, PRDSERVICE_PREFERENCES).also {
        it.edit().apply {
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

/**
 * Returns 0 when nothing is stored for the selected PRD, which sendToRadResponder treats as a
 * first connection.
 */
fun getDoseRecordIndex(context: Context): Int {
    val selectedPrdId: String = selectedPrdAddress ?: ""
    val pref: SharedPreferences = Security.getSharedPreferences(context, PRDSERVICE_PREFERENCES)

    return pref.getInt(PREF_DOSE_RECORD_INDEX+"."+selectedPrdId, 0)
}

/**
 * Autostart and dose-record supervision both default to off.
 */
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

/**
 * Logs the new value; getGraphDataMinTimestamp returns 0 when none was ever set.
 */
fun setGraphDataMinTimestamp(context: Context, timestamp: Long) {
    writeDebugLog("setGraphDataMinTimestamp timestamp=$timestamp")

    val editor = Security.getSharedPreferences(context, PRDSERVICE_PREFERENCES).edit()
    editor.putLong(PREF_GRAPH_DATA_MIN_TIMESTAMP, timestamp).apply()
}

fun getGraphDataMinTimestamp(context: Context): Long {
    val prefs = Security.getSharedPreferences(context, PRDSERVICE_PREFERENCES)
    return prefs.getLong(PREF_GRAPH_DATA_MIN_TIMESTAMP, 0)
}

private const val PREF_REACHBACK_SENDER_NAME = "PrdDataService.Preferences.Reachback.Sender.Name"

fun setReachbackSenderName(context: Context, value: String) {
    val editor = Security.getSharedPreferences(context, PRDSERVICE_PREFERENCES).edit()
    editor.putString(PREF_REACHBACK_SENDER_NAME, value).apply()
}

/**
 * Returns an empty string when the value was never saved; the email getter below does the same.
 */
fun getReachbackSenderName(context: Context): String {
    val prefs = Security.getSharedPreferences(context, PRDSERVICE_PREFERENCES)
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

/**
 * Maps raw state bits to a single alarm state; with no alarm bit set the result stays INITIALIZED.
 * Example: low alarm and dose alarm bits both set give DOSE_ALARM.
 */
internal fun PrdAllInfo.getPrdDisplayState(): SnapshotAlarmState {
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

/**
 * Checks only the three rate alarm bits and stops at the first match; dose alarm bits do not
 * count.
 */
internal fun PrdAllInfo.hasDoseRateAlarm(): Boolean {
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
    // Idle once 5000 ms pass since lastActivity: activity at 10:00:00.000 makes the phone idle
    // from 10:00:05.000.
    return System.currentTimeMillis() - lastActivity >= 5000
}

/**
 * Starts true and is set back to true when a PRD is cleared; the sync-check observer sets it false
 * once the clock is found in sync.
 */
private var hasNotDonePairingTimeCheck = true

fun setHasNotDonePairingTimeCheck(value: Boolean) {
    hasNotDonePairingTimeCheck = value
}

// Reads the date/time settings from the PRD and writes the phone's current date, time and timezone back to it using the PRD's formats
fun automaticDateTimeSync(context: Context) {
    fetchDateTimeData {
        if (it != null) {
            val supportedDateFormats = dateFormats(context)
            val supportedTimeFormats = timeFormats(context)
            val supportedTimezones = prdTimezoneDisplayTexts()

            // Format indexes from the PRD outside the supported lists fall back to the first
            // entry. Example: index 7 with three formats uses format 0.
            val dateFormat = if ((0 until supportedDateFormats.size).contains(it.dateFormat.toInt())) supportedDateFormats[it.dateFormat.toInt()] else supportedDateFormats.first()
            val timeFormat = if ((0 until supportedTimeFormats.size).contains(it.timeFormat.toInt())) supportedTimeFormats[it.timeFormat.toInt()] else supportedTimeFormats.first()

            val formatter = dateTimeSettingsFormatter()
            val cal : Calendar = Calendar.getInstance()
            val timezone: TimeZone = cal.timeZone
            val txtDate = formatter.toDateText(context, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), dateFormat)
            val txtTime = formatter.toTimeText(context, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), timeFormat)
            // Offset text built from the raw zone offset and the offset now, which includes
            // daylight saving.
            val txtTimezone = formatter.toTimezoneText(context, timezone.rawOffset, timezone.getOffset(cal.timeInMillis))

            val dateTimeSettings = DateTimeSettingsItem(txtDate, dateFormat, txtTime, timeFormat, txtTimezone, supportedDateFormats, supportedTimeFormats, supportedTimezones)

            val dateTimeData = dateTimeSettings.toDateTimeData()
            // Sends only when the settings convert to device data; the result is only logged.
            if (dateTimeData != null) {
                updateDateTimeData(dateTimeData) { r ->
                    writeDebugLog("updateDateTimeData result=$r")
                }
            }
        }
    }
}

/**
 * Maps location priority values to labels; any other value, including the no-power priority used
 * when idle, reads as No Power.
 */
fun Int.toLocationServiceModeStr(): String {
    return when (this)
    {
        100 -> "High Accuracy"
        102 -> "Balanced"
        104 -> "Low Power"
        else -> "No Power"
    }
}

/**
 * Labels app standby bucket values; any other value reads as Unknown.
 */
fun Int.toStandbyBucketStr(): String {
    return when (this)
    {
        10 -> "Active"
        20 -> "Working Set"
        30 -> "Frequent"
        40 -> "Rare"
        45 -> "Restricted"
        else -> "Unknown"
    }
}
