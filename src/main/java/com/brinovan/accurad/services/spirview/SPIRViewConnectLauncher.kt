/*
 * Opens a WebSocket to the given URL on the shared service scope, using a TLS client built from
 * the supplied trust manager and a basic-auth interceptor. When the socket opens, the listener
 * stores the socket, URL and credentials in shared state and clears the connecting flag. It then
 * starts an IO coroutine that sends device info twice and then the session, one second apart. The
 * queue is held during that sequence and reactivated only if the session is sent. Closing drops
 * the socket and, unless the connecting flag is set, wipes the stored URL and credentials; failure
 * only clears the connecting flag.
 */
package com.brinovan.accurad.services.spirview

import android.content.Context
import com.brinovan.accurad.database.entities.SPIRViewSessionData
import com.brinovan.accurad.shared.formatDuration
import java.text.SimpleDateFormat
import java.util.TimeZone
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.TlsVersion
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

// connect to host
internal class SPIRViewConnectLauncher(
    private val trustManager: TrustManager,
    private val newUrl: String,
    private val newUsername: String,
    private val newPassword: String,
    private val context: Context,
    private val session: SPIRViewSessionData?
) : () -> Unit {
    override fun invoke() {

        spirViewServiceScope.launch {

            val sslContext = SSLContext.getInstance("TLS")
            // The trust manager must be an X509TrustManager; otherwise this cast throws inside the
            // coroutine.
            sslContext.init(null, arrayOf(trustManager as X509TrustManager), null)

            // Keeps the MODERN_TLS cipher suites but limits the negotiated protocols to TLS 1.0
            // through 1.2.
            val spec = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions(TlsVersion.TLS_1_0, TlsVersion.TLS_1_1, TlsVersion.TLS_1_2)
                .build()

            val okHttpClient: OkHttpClient = OkHttpClient.Builder()
                .sslSocketFactory(sslContext.socketFactory, trustManager as X509TrustManager)
                .connectionSpecs(listOf(spec))
                .addInterceptor(SPIRViewBasicAuthInterceptor(newUsername, newPassword))
                .build()

            val request: Request = Request.Builder().url(newUrl)
                .build()

            val webSocketListener: WebSocketListener = object : WebSocketListener() {

                override fun onOpen(socket: WebSocket, response: Response) {
                    super.onOpen(socket, response)
                    val now: Long = System.currentTimeMillis()
                    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    sdf.timeZone = TimeZone.getTimeZone("UTC")
                    // Measures from the last data send, or from the last reconnection when nothing
                    // has been sent yet; for example, lastDataSent 0 and lastReconnection 10000 ms
                    // before now passes 10000 to formatDuration.
                    val since: Long = if (lastDataSent > 0L) lastDataSent else lastReconnection
                    log("connectToHost onOpen host=$newUrl, responseCode=" + "${response.code}, message=${response.message}, took=${formatDuration(now - since)}, " + "timestamp=${sdf.format(now)}")
                    // Holds the queue until the init frame, system row and session are out, so
                    // no queued file goes ahead of them on this socket.
                    isQueueActive = true
                    webSocket = socket
                    url = newUrl
                    username = newUsername
                    password = newPassword
                    isConnectingToHost = false
                    // send deviceInfo and session
                    CoroutineScope(Dispatchers.IO).launch {
                        delay(1000L)
                        if (!sendDeviceInfo(context)) {
                            // If the first device info cannot be sent, the hold is released and
                            // neither the session nor queue activation follows.
                            isQueueActive = false
                            return@launch
                        }
                        delay(1000L)
                        sendDeviceInfo(context)
                        delay(1000L)
                        val sessionSent = sendSession(context, session)
                        // The hold is released whether or not the session went out, but queued
                        // items are started only after a successful send.
                        isQueueActive = false
                        if (sessionSent) activateQueue(context)
                    }
                }

                override fun onClosed(socket: WebSocket, code: Int, reason: String) {
                    super.onClosed(socket, code, reason)
                    log("connectToHost onClosed code=$code, reason=$reason")
                    webSocket = null
                    // While the connecting flag is set, the stored URL and credentials are kept
                    // instead of cleared.
                    if (isConnectingToHost) return
                    url = ""
                    username = ""
                    password = ""
                }

                override fun onFailure(socket: WebSocket, t: Throwable, response: Response?) {
                    super.onFailure(socket, t, response)
                    t.printStackTrace()
                    log("onFailure response=${response?.message}")
                    // Only the flag is reset here; webSocket, url and credentials keep their
                    // previous values.
                    isConnectingToHost = false
                }

                override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                    super.onMessage(webSocket, bytes)
                    log("connectToHost onMessage bytes=${bytes.utf8()}")
                }

                override fun onMessage(webSocket: WebSocket, text: String) {
                    super.onMessage(webSocket, text)
                    log("connectToHost onMessage text=$text")
                }
            }

            // Returns at once; the listener callbacks above fire later on OkHttp's own threads.
            okHttpClient.newWebSocket(request, webSocketListener)
            log("connectToHost $newUrl...")
        }
    }
}
