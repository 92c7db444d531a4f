/*
 * Keeps one process-wide WebSocket link to a supervision host and pushes device data over it as
 * MessagePack frames. The public entry points (location data, events, notes and photos) first
 * resolve the session for the device's calendar day through getSession. When the day changes while
 * a socket is open, they store the new session, invalidate the socket and stop. Otherwise they
 * hand the record to a per-kind coroutine and call prepareConnection, which starts connectToHost
 * when no socket exists. queueData persists rows, and activateQueue drains them one per second
 * through sendData; a failed send drops the socket and re-marks recent rows for resend. All of
 * this coordinates through top-level mutable state (webSocket, the connecting, queue and sending
 * flags, currentSession, unsent), and settingsChanged ends the drain when the stored url and
 * credentials no longer match the current supervision settings.
 */
package com.brinovan.accurad.services.spirview

import android.content.Context
import android.location.Location
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.daveanthonythomas.moshipack.MoshiPack
import com.brinovan.accurad.R
import com.brinovan.accurad.database.AccuradDb
import com.brinovan.accurad.database.daos.SPIRViewQueueItemDao
import com.brinovan.accurad.database.entities.AppAlarm
import com.brinovan.accurad.database.entities.SPIRViewQueueItem
import com.brinovan.accurad.database.entities.SPIRViewSessionData
import com.brinovan.accurad.models.getConnectedPrdInfo
import com.brinovan.accurad.models.getConnectedPrdSupervision
import com.brinovan.accurad.raiden.bluetooth.coroutine.fetchSedPrdAlgorithm
import com.brinovan.accurad.raiden.models.datatransferobject.idSystem
import com.brinovan.accurad.raiden.models.datatransferobject.toPrdTimeZone
import com.brinovan.accurad.raphael.settings.isValidHostUrl
import com.brinovan.accurad.shared.DebugUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.WebSocket
import okio.ByteString.Companion.toByteString
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.security.KeyStore
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlin.math.abs

const val SPIRVIEW_LOGGER = "SPIRViewService"
/**
 * Stays null until a public entry point sets it, so log drops every message written before then.
 */
private var debugUtil: DebugUtil? = null
private var dbRef: WeakReference<AccuradDb>? = null
internal fun log(message: String) {
    debugUtil?.writeLog(SPIRVIEW_LOGGER, message)
}
/**
 * Looks up the database only while nothing is cached; after that it returns whatever the weak
 * reference still holds, which can be null.
 */
internal fun getDb(context: Context): AccuradDb? =
    if (dbRef == null) {
        val db = AccuradDb.getInstance(context) ?: return null
        dbRef = WeakReference(db)
        db
    } else {
        dbRef?.get()
    }

private const val activityCheckInterval = 1000 * 60L // 1 min
internal var isQueueActive = false

/**
 * Clears a stale connecting flag so the connectToHost call that follows can start again. Example:
 * the last attempt was at t=0 and this runs at t=90 s with no socket; 90000 > 60000, so the flag
 * is reset. abs keeps the elapsed time positive if the clock moved backwards.
 */
private fun checkIfShouldReconnect() {
    val elapsedTime = abs(System.currentTimeMillis() - lastReconnection)
    if (elapsedTime > activityCheckInterval) {
        log(
            "checkIfShouldReconnect isConnecting=$isConnectingToHost, webSocket is ${
                if (
                    webSocket == null
                ) "null"
                else "not null"
            }"
        )
        if (isConnectingToHost && webSocket == null) {
            isConnectingToHost = false
            log("checkIfShouldReconnect connectToHost timeout...")
        }
    }
}

private var currentSession: SPIRViewSessionData? = null
/**
 * A single thread means connection setup, session lookups and queue draining launched in this
 * scope never run in parallel with each other.
 */
private val spirViewServiceDispatcher = newSingleThreadContext("com.brinovan.accurad.spirview_supervision_service")
internal val spirViewServiceScope = CoroutineScope(Job() + spirViewServiceDispatcher)
internal var isConnectingToHost = false
internal var lastReconnection = 0L
private var commsError = false
/**
 * Connected means a socket exists and the most recent drain iteration did not fail.
 */
fun isSPIRViewConnected() = webSocket != null && !commsError
internal var webSocket: WebSocket? = null
internal var lastDataSent = 0L
internal var isSendingEvent = false
/**
 * Returns true only if close ran without throwing. The reference is cleared in every case, so the
 * next prepareConnection opens a fresh socket.
 */
private fun disposeSocket(code: Int, reason: String): Boolean {
    var result = false
    try {
        webSocket?.close(code, reason)
        result = true
    } catch (e: Exception) {
        // ignore
    } finally {
        webSocket = null
    }
    return result
}

/**
 * Runs the stale-flag check before connecting, so an attempt stuck for over a minute does not
 * block reconnection forever.
 */
private fun prepareConnection(context: Context, session: SPIRViewSessionData?) {
    if (webSocket == null) {
        checkIfShouldReconnect()
        connectToHost(context, session)
    }
}

private fun showCheckUrlToast(context: Context, url: String, port: String) {
    val urlFormat = context.getString(R.string.format_check_spirview_supervision_url)
    val checkUrl = String.format(Locale.US, urlFormat, "$url:$port")
    Toast.makeText(context, checkUrl, Toast.LENGTH_LONG).show()
}

/**
 * The flag is set synchronously before launching, so concurrent callers return at the guard. Each
 * early exit inside the coroutine resets it so a later call can retry.
 */
private fun connectToHost(context: Context, session: SPIRViewSessionData?) {
    if (isConnectingToHost) return
    isConnectingToHost = true
    lastReconnection = System.currentTimeMillis()
    spirViewServiceScope.launch {
        var wsUrl = ""
        var brinovanSupervisionUsername = ""
        var brinovanSupervisionPassword = ""
        val supervision = getConnectedPrdSupervision(context)
        log("connectToHost url=${supervision.brinovanSupervisionUrl}, port=${supervision.brinovanSupervisionPort}")
        if (supervision.brinovanSupervisionUrl.isNotEmpty()
            && supervision.brinovanSupervisionPort.isNotEmpty()
            && supervision.brinovanSupervisionUrl.isValidHostUrl()
        ) {
            // The http form exists only so OkHttp's parser, which accepts just http and https, can
            // validate host and port. Example: port "abc" yields null and a toast. The wss form
            // below is what is actually used.
            val httpUrl = "http://${supervision.brinovanSupervisionUrl}:${supervision.brinovanSupervisionPort}/wsFTP"
            if (httpUrl.toHttpUrlOrNull() == null) {
                log("connectToHost Please check url $wsUrl")
                // The coroutine runs on the service thread, and a Toast must be shown from the
                // main thread.
                ContextCompat.getMainExecutor(context).execute {
                    showCheckUrlToast(context, supervision.brinovanSupervisionUrl, supervision.brinovanSupervisionPort)
                }
                isConnectingToHost = false
                return@launch
            }
            wsUrl = "wss://${supervision.brinovanSupervisionUrl}:${supervision.brinovanSupervisionPort}/wsFTP"
            brinovanSupervisionUsername = supervision.brinovanSupervisionUsername
            brinovanSupervisionPassword = supervision.brinovanSupervisionPassword
            if (wsUrl.isNotEmpty() && brinovanSupervisionUsername.isNotEmpty() && brinovanSupervisionPassword.isNotEmpty()) {
                // The PKCS12 bundle loaded from raw resources serves both as key material and as
                // the trust store for the connection.
                val keyManagerFactory = KeyManagerFactory.getInstance("X509")
                val keyStore = KeyStore.getInstance("PKCS12")

                val keypassword = "KEYSTORE_PASSWORD".toCharArray()
                context.resources.openRawResource(R.raw.websocket_cert).use { keyStore.load(it, keypassword) }
                keyManagerFactory.init(keyStore, keypassword)

                val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                trustManagerFactory.init(keyStore)
                val trustManagers = trustManagerFactory.trustManagers
                var x509TrustManager: X509TrustManager? = null
                // Only the first trust manager is considered, and only if it is an
                // X509TrustManager; otherwise the attempt is cancelled.
                if (trustManagerFactory.trustManagers.isNotEmpty()) {
                    trustManagers[0].let {
                        if (it is X509TrustManager) {
                            x509TrustManager = it
                        } else {
                            isConnectingToHost = false
                        }
                    }
                } else {
                    isConnectingToHost = false
                }
                if (x509TrustManager == null) {
                    log("connectToHost cancelled connection to host $url...")
                    return@launch
                }
                // Passes the trust manager, wss URL, credentials and session on to
                // fetchSedPrdAlgorithm, wrapped in SPIRViewConnectLauncher.
                fetchSedPrdAlgorithm(
                    SPIRViewConnectLauncher(
                        x509TrustManager!!,
                        wsUrl,
                        brinovanSupervisionUsername,
                        brinovanSupervisionPassword,
                        context,
                        session
                    )
                )
            } else {
                log("connectToHost Please check url, username or password")
                isConnectingToHost = false
            }
        } else {
            log("connectToHost invalid host url")
            isConnectingToHost = false
        }
    }
}

/**
 * Persist event in SPIR View Database
 */
internal fun queueData(context: Context, index: Int, data: String, filename: String = "",
                       sessionName: String = "", prdDate: Date = Date()) {
    // Blocks the caller until the row is written on IO, so the settings check and the queue drain
    // that follow can see it. When settings differ, an open socket is invalidated instead of
    // drained.
    runBlocking {
        CoroutineScope(Dispatchers.IO).launch {
            SPIRViewQueueDataCoroutine(context, index, filename, data, prdDate, sessionName).execute()
        }.join()
        if (settingsChanged(context)) {
            if (webSocket != null) {
                invalidateSocket("Change settings")
            }
        } else {
            activateQueue(context)
        }
    }
}

/**
 * Sends device info data
 */
internal fun sendDeviceInfo(context: Context): Boolean {
    // Returns false when the device info yields no payload, so nothing is sent.
    val prdInfo = getConnectedPrdInfo()
    val data = prdInfo.about.buildSPIRViewData(context)
    return if (data == null) {
        false
    } else {
        sendInfo(context, data)
    }
}

/**
 * Sends a new session to server
 */
internal fun sendSession(context: Context, session: SPIRViewSessionData?): Boolean {
    // Sent directly rather than queued. The filename joins the System priority ordinal, the system
    // id, the phone's current time via toFileTime and the extension. The timestamp is the device's
    // measurement time in its own time zone.
    val data = session?.let { it.buildSPIRViewData(context) }
    return if (data == null) {
        false
    } else {
        val prdInfo = getConnectedPrdInfo()
        val idSystem = prdInfo.about.device.idSystem()
        val timezone = prdInfo.hmiParams.dateTime.timezone.toPrdTimeZone()
        val tz = timezone.timeZone
        val dateTime = prdInfo.sedPrd15KevMergedMeasurementBattery.sedPrd15Kev.measurement.dateTime
        val prdDateTime = dateTime.toDate(tz)
        val priorityAndType = PriorityDataType.System.ordinal.toString() + "_" + idSystem
        val filename = "${priorityAndType}_${Date().toFileTime()}$fileExtension"
        sendData(
            QueueItem(
                0,
                filename,
                data,
                prdDateTime.time
            )
        )
    }
}

/**
 * Finds or creates the session for the calendar day containing timeMillis (or now, when null) in
 * timeZone. Example: 14:30 gives bounds of 00:00:00.000 and 23:59:59.999 that day, an id from
 * toFileTime of the start, and a yyyy-MM-dd name. The callback runs on the service thread.
 */
internal fun getSession(context: Context, timeZone: TimeZone, timeMillis: Long?,
                        callback: (SPIRViewSessionData?) -> Unit) {
    spirViewServiceScope.launch {
        val calendar = Calendar.getInstance(timeZone, Locale.US)
        if (timeMillis != null) {
            calendar.timeInMillis = timeMillis
        }
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val start = calendar.time
        val id = start.toFileTime()
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        calendar.set(Calendar.MILLISECOND, 999)
        val end = calendar.time
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        format.timeZone = timeZone
        // Reports null rather than dropping the request, so callers can still reach
        // prepareConnection.
        val db = getDb(context) ?: run {
            callback(null)
            return@launch
        }
        val dao = db.spirViewSessionDataDao()
        var session = dao.getWithId(id).firstOrNull()
        if (session == null) {
            log("getSession will create new session")
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            sdf.timeZone = timeZone
            session = SPIRViewSessionData(id, start.time, end.time, sdf.format(start))
            dao.insert(session)
        }
        log("getSession session=${session.name}, id=${session.id}, start=${format.format(start)}, end=${format.format(end)}, index=${session.index}, eventIndex=${session.eventIndex}")
        callback(session)
    }
}

/**
 * Uses the device's time zone and latest measurement time, so session days follow the device
 * clock, not the phone's.
 */
private fun getSession(context: Context, callback: (SPIRViewSessionData?) -> Unit) {
    val prdInfo = getConnectedPrdInfo()
    val timezone = prdInfo.hmiParams.dateTime.timezone.toPrdTimeZone()
    val tz = timezone.timeZone
    getSession(context,
        tz,
        prdInfo.sedPrd15KevMergedMeasurementBattery.sedPrd15Kev.measurement.dateTime.toDate(tz).time,
        callback
    )
}

/**
 * Sends an init frame carrying the system id first; the info payload follows as a file frame only
 * if that send was accepted. The result starts false, so a missing socket gives false here, unlike
 * sendData.
 */
private fun sendInfo(context: Context, data: String): Boolean {
    var result = false
    val prdInfo = getConnectedPrdInfo()
    val idSystem = prdInfo.about.device.idSystem()
    val timezone = prdInfo.hmiParams.dateTime.timezone.toPrdTimeZone()
    val tz = timezone.timeZone
    val dateTime = prdInfo.sedPrd15KevMergedMeasurementBattery.sedPrd15Kev.measurement.dateTime
    val prdDateTime = dateTime.toDate(tz)
    val priorityAndType = PriorityDataType.System.ordinal.toString() + "_" + idSystem
    val filename = "${priorityAndType}$fileExtension"
    webSocket?.let {
        val initFrame = InitFrame(idSystem)
        log("sendInfo data=$data")
        val initOut = initFrame.toMessagePack(moshiPack)
        val buffer = ByteBuffer.wrap(initOut)
        result = it.send(buffer.toByteString())
        log("sendInfo result=$result, length=${initOut.size}, filename=$filename")
    }
    if (result) {
        result = sendData(
            QueueItem(
                0,
                filename,
                data,
                prdDateTime.time
            )
        )
        if (result) lastDataSent = System.currentTimeMillis()
    }
    return result
}

private val moshiPack = MoshiPack()
/**
 * The result starts true, so a missing socket counts as success. OkHttp's send returns false when
 * the message cannot be enqueued, for example on a closing socket. Only accepted sends update
 * lastDataSent.
 */
private fun sendData(data: QueueItem): Boolean {
    var result = true
    webSocket?.let {
        val dataFrame = FileFrame(0, 0, data.filename, data.value.toByteArray(), data.value)
        log("sendData index=${data.index}, data=${data.value}")
        val dataOut = dataFrame.toMessagePack(moshiPack)
        val dataBuffer = ByteBuffer.wrap(dataOut)
        result = it.send(dataBuffer.toByteString())
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        log("sendData index=${data.index}, result=$result, filename=${data.filename}, length=${dataOut.size}, timestamp=${sdf.format(data.timestamp)}")
        if (result) lastDataSent = System.currentTimeMillis()
    }
    return result
}

/**
 * Same framing for persisted queue rows; the index and filename come from the row itself.
 */
private fun sendData(data: SPIRViewQueueItem): Boolean {
    var result = true
    webSocket?.let {
        val dataFrame = FileFrame(0, 0, data.fileName, data.value.toByteArray(), data.value)
        log("sendData index=${data.index}, data=${data.value}")
        val dataOut = dataFrame.toMessagePack(moshiPack)
        val dataBuffer = ByteBuffer.wrap(dataOut)
        result = it.send(dataBuffer.toByteString())
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        log("sendData index=${data.index}, result=$result, filename=${data.fileName}, length=${dataOut.size}, timestamp=${sdf.format(data.timestamp)}")
        if (result) lastDataSent = System.currentTimeMillis()
    }
    return result
}

/**
 * Re-marks rows that getSentFromTime returns for the three minutes before the device's measurement
 * time, so the next drain resends them. Example: device time 10:05:00 gives a cutoff of 10:02:00.
 * unsent grows by the number of rows re-marked.
 */
private fun rollbackSentRecords(dao: SPIRViewQueueItemDao) {
    val prdInfo = getConnectedPrdInfo()
    val timezone = prdInfo.hmiParams.dateTime.timezone.toPrdTimeZone()
    val tz = timezone.timeZone
    val dateTime = prdInfo.sedPrd15KevMergedMeasurementBattery.sedPrd15Kev.measurement.dateTime
    val prdDateTime = dateTime.toDate(tz)
    val threeMinutes = 1000L * 60 * 3
    val resendTimestamp = prdDateTime.time - threeMinutes
    val items = dao.getSentFromTime(resendTimestamp)
    for (item in items) {
        item.shouldSend = true
        dao.update(item)
    }
    unsent += items.size
    log("rollbackSentRecords found ${items.size} to resend, unsent=$unsent")
}

/**
 * Minimum wait between two queue sends, in milliseconds.
 */
private const val FASTEST_PUSH_INTERVAL: Long = 1000
/**
 * Count of rows awaiting send; each successful send decrements it, but never below zero.
 */
internal var unsent = 0
private const val fileExtension = ".sql"
private fun showBufferSizeWarning(context: Context) {
    val urlFormat = context.getString(R.string.format_spirview_buffer_size_warning)
    val bufferSizeWarning = String.format(Locale.US, urlFormat, unsent)
    Toast.makeText(context, bufferSizeWarning, Toast.LENGTH_LONG).show()
}

/**
 * Index of the last row successfully sent, keyed by session name.
 */
private val sessionSentIndex = mutableMapOf<String, Int>()

/**
 * Guarded so at most one drain loop runs, and only with an open socket. Each pass sends the
 * current row, marks it sent on success, waits a second, then fetches the next row. The loop stops
 * when no row remains, a send fails, or the settings change.
 */
internal fun activateQueue(context: Context) {
    if (webSocket == null) {
        log("activateQueue webSocket is null")
        return
    } else if (isQueueActive) {
        log("activateQueue isQueueActive=$isQueueActive")
        return
    }
    isQueueActive = true
    log("activateQueue")
    spirViewServiceScope.launch {
        val db = getDb(context) ?: run {
            isQueueActive = false
            return@launch
        }
        val dao = db.spirViewQueueItemDao()
        var item = dao.getLast().firstOrNull()
        var success = true
        while (!settingsChanged(context)) {
            item?.let {
                success = sendData(it)
                if (success) {
                    if (unsent > 0) unsent--
                    sessionSentIndex[it.sessionName] = it.index
                    it.shouldSend = false
                    dao.update(it)
                }
            }
            delay(FASTEST_PUSH_INTERVAL)
            item = dao.getLast().firstOrNull()
            // Mirrors the latest send outcome, which feeds isSPIRViewConnected.
            commsError = !success
            if (item == null || !success) {
                break
            }
        }
        isQueueActive = false
        // On failure the socket is closed with code 1000 and recent rows are re-marked, so a
        // reconnect resends them.
        if (!success) {
            log("disposeSocket Sending failure")
            disposeSocket(1000, "Sending failure, possible loss of network")
            rollbackSentRecords(dao)
        }
        log("activateQueue all data sent")
        // Purges sent rows older than ten minutes by the phone clock: 60 * 10 * 1000 = 600000 ms.
        val sentBeforeTimestamp = System.currentTimeMillis() - 60 * 10 * 1000
        dao.clearSent(sentBeforeTimestamp)
        // Closes the socket when the configuration differs, so the next connection picks up the
        // new settings.
        if (settingsChanged(context)) {
            log("disposeSocket Change settings")
            disposeSocket(1000, "Change settings")
        }
    }
}

/**
 * Fire-and-forget update on IO; nothing happens when the database is unavailable.
 */
internal fun saveSession(context: Context, session: SPIRViewSessionData) {
    CoroutineScope(Dispatchers.IO).launch {
        getDb(context)?.let {
            val sessionDao = it.spirViewSessionDataDao()
            sessionDao.update(session)
        }
    }
}

internal var url = ""
internal var username = ""
internal var password = ""
private var shouldSendSession = true

/**
 * @return true to disconnect from host
 */
private fun settingsChanged(context: Context): Boolean {
    // Rebuilds the wss URL exactly as connectToHost does and compares it and both credentials with
    // the stored values; any difference returns true. As a side effect, shouldSendSession is set
    // to the result, including false when nothing changed.
    val supervision = getConnectedPrdSupervision(context)
    val wsUrl = "wss://${supervision.brinovanSupervisionUrl}:${supervision.brinovanSupervisionPort}/wsFTP"
    val settingsChanged = !(url == wsUrl
            && username == supervision.brinovanSupervisionUsername
            && password == supervision.brinovanSupervisionPassword)
    shouldSendSession = settingsChanged
    return settingsChanged
}

/**
 * The callback gets true at once when no socket exists, since there is nothing to close.
 */
fun invalidateSPIRViewConnection(callback: ((Boolean) -> Unit)? = null) {
    if (webSocket == null) {
        callback?.invoke(true)
        return
    }
    log("invalidateSPIRViewConnection")
    invalidateSocket("Connection invalid, possible settings change") {
        callback?.invoke(it)
    }
}

/**
 * Closes with code 1001 on IO. The callback gets true after disposal and false only if a Throwable
 * escapes.
 */
private fun invalidateSocket(reason: String, callback: ((Boolean) -> Unit)? = null) {
    if (webSocket == null) {
        callback?.invoke(true)
        return
    }
    CoroutineScope(Dispatchers.IO).launch {
        try {
            disposeSocket(1001, reason)
            callback?.invoke(true)
        } catch (e: Throwable) {
            callback?.invoke(false)
        }
    }
}

/**
 * Skipped while an event batch is in flight. The record's coroutine captures prdInfo before
 * launching, so it uses the device state read at call time.
 */
fun sendDataToSPIRView(context: Context, location: Location) {
    if (isSendingEvent) {
        return
    }
    if (debugUtil == null) {
        debugUtil = DebugUtil.getInstance(context)
    }
    // This callback runs on the service thread, so its currentSession updates and
    // prepareConnection happen there.
    getSession(context) { session ->
        session?.let {
            // On a day change with an open socket, this returns without sending the record or
            // reconnecting; the next call starts a connection for the new session.
            if (currentSession != null && currentSession?.name != session.name) {
                if (webSocket != null) {
                    currentSession = session
                    shouldSendSession = true
                    invalidateSocket("New session")
                    return@getSession
                }
            }
            currentSession = session
            val prdInfo = getConnectedPrdInfo()
            CoroutineScope(Dispatchers.IO).launch {
                sendDataToSPIRViewRecord(prdInfo, session, context, location, session)
            }
        }
        prepareConnection(context, session)
    }
}

/**
 * The flag is set before the asynchronous lookup so repeated calls are dropped. Each path here
 * that starts no send clears it again.
 */
fun sendEventsToSPIRView(context: Context, alarms: List<AppAlarm>) {
    if (isSendingEvent) {
        return
    }
    isSendingEvent = true
    if (debugUtil == null) {
        debugUtil = DebugUtil.getInstance(context)
    }
    getSession(context) { session ->
        if (session == null) {
            isSendingEvent = false
            prepareConnection(context, session)
            return@getSession
        }
        // With no socket, the batch goes to the newly found session, as in the other entry points.
        // This path, unlike the others, does not call prepareConnection after starting the send.
        if (currentSession == null || currentSession?.name == session.name || webSocket == null) {
            currentSession = session
            CoroutineScope(Dispatchers.IO).launch {
                sendEventsToSPIRViewSession(alarms, context)
            }
        } else {
            currentSession = session
            shouldSendSession = true
            isSendingEvent = false
            invalidateSocket("New session")
        }
    }
}

/**
 * Unlike events, notes have no in-flight guard, so repeated calls each start their own send.
 */
fun sendEventNotesToSPIRView(context: Context, eventId: String, notes: String) {
    if (debugUtil == null) {
        debugUtil = DebugUtil.getInstance(context)
    }
    getSession(context) { session ->
        log("sendEventNotesToSPIRView")
        session?.let {
            if (currentSession != null && currentSession?.name != session.name) {
                if (webSocket != null) {
                    currentSession = session
                    shouldSendSession = true
                    invalidateSocket("New session")
                    return@getSession
                }
            }
            currentSession = session
            CoroutineScope(Dispatchers.IO).launch {
                sendEventNotesToSPIRViewSession(context, eventId, notes, session)
            }
        }
        prepareConnection(context, session)
    }
}

/**
 * Follows the notes pattern: it switches session on a day change with an open socket, otherwise
 * sends the photos on IO and prepares the connection.
 */
fun sendEventPhotosToSPIRView(context: Context, eventId: String, photos: List<String>) {
    if (debugUtil == null) {
        debugUtil = DebugUtil.getInstance(context)
    }
    getSession(context) { session ->
        log("sendEventPhotosToSPIRView")
        session?.let {
            if (currentSession != null && currentSession?.name != session.name) {
                if (webSocket != null) {
                    currentSession = session
                    shouldSendSession = true
                    invalidateSocket("New session")
                    return@getSession
                }
            }
            currentSession = session
            CoroutineScope(Dispatchers.IO).launch {
                sendEventPhotosToSPIRViewSession(context, eventId, photos, session)
            }
        }
        prepareConnection(context, session)
    }
}
