/*
 * Stand-in for a SPIRView supervision server: a local WebSocket server over TLS
 * (wss://127.0.0.1:port/wsFTP, Java-WebSocket) that serves the certificate of res/raw/websocket_cert,
 * accepts the HTTP Basic credentials it is given, and decodes and keeps each MessagePack frame it
 * receives: the init frame [0,[idSystem,followed]] and the file frame [1,[id,count,name,data]].
 */
package standin

import android.content.Context
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.java_websocket.WebSocket
import org.java_websocket.drafts.Draft
import org.java_websocket.exceptions.InvalidDataException
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.handshake.ServerHandshakeBuilder
import org.java_websocket.server.DefaultSSLWebSocketServerFactory
import org.java_websocket.server.WebSocketServer
import org.msgpack.core.MessagePack

sealed class SPIRViewFrame {
    data class Init(val idSystem: Long, val followed: List<Long>?) : SPIRViewFrame()

    class File(val id: Int, val count: Int, val name: String, val data: ByteArray) : SPIRViewFrame() {
        val text: String get() = data.decodeToString()
        override fun toString() = "File($name, ${data.size} bytes)"
    }
}

class SPIRViewStandIn(
    context: Context,
    val port: Int,
    private val username: String,
    private val password: String
) {
    /** Each frame received, decoded, in order. */
    val frames: MutableList<SPIRViewFrame> = CopyOnWriteArrayList()
    /** Connections opened so far. */
    @Volatile var sessions = 0
        private set

    private val started = CountDownLatch(1)

    private val server = object : WebSocketServer(InetSocketAddress("127.0.0.1", port)) {
        override fun onWebsocketHandshakeReceivedAsServer(
            conn: WebSocket, draft: Draft, request: ClientHandshake
        ): ServerHandshakeBuilder {
            val expected = "Basic " + Base64.getEncoder().encodeToString("$username:$password".toByteArray())
            if (request.resourceDescriptor != "/wsFTP" || request.getFieldValue("Authorization") != expected) {
                throw InvalidDataException(401, "unauthorized")
            }
            return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request)
        }

        override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
            sessions++
        }

        override fun onMessage(conn: WebSocket, message: ByteBuffer) {
            val bytes = ByteArray(message.remaining()).also { message.get(it) }
            frames += decode(bytes)
        }

        override fun onMessage(conn: WebSocket, message: String) {}
        override fun onClose(conn: WebSocket, code: Int, reason: String, remote: Boolean) {}
        override fun onError(conn: WebSocket?, ex: Exception) {}
        override fun onStart() = started.countDown()
    }.apply {
        isReuseAddr = true
        setWebSocketFactory(DefaultSSLWebSocketServerFactory(standInServerSslContext(standInKeyStore(context))))
    }

    fun start(): SPIRViewStandIn = apply {
        server.start()
        check(started.await(10, TimeUnit.SECONDS)) { "SPIRView stand-in did not start" }
    }

    fun stop() = server.stop(1000)

    /** The file frames received whose SQL text starts with an insert into [table]. */
    fun inserts(table: String): List<SPIRViewFrame.File> = frames.filterIsInstance<SPIRViewFrame.File>()
        .filter { it.text.startsWith("INSERT INTO $table ") }

    private fun decode(bytes: ByteArray): SPIRViewFrame {
        val unpacker = MessagePack.newDefaultUnpacker(bytes)
        check(unpacker.unpackArrayHeader() == 2) { "not a frame" }
        return when (val kind = unpacker.unpackInt()) {
            0 -> {
                check(unpacker.unpackArrayHeader() == 2)
                val idSystem = unpacker.unpackLong()
                val followed = if (unpacker.tryUnpackNil()) null
                else List(unpacker.unpackArrayHeader()) { unpacker.unpackLong() }
                SPIRViewFrame.Init(idSystem, followed)
            }
            1 -> {
                check(unpacker.unpackArrayHeader() == 4)
                val id = unpacker.unpackInt()
                val count = unpacker.unpackInt()
                val name = unpacker.unpackString()
                val data = unpacker.readPayload(unpacker.unpackBinaryHeader())
                SPIRViewFrame.File(id, count, name, data)
            }
            else -> error("unknown frame kind $kind")
        }
    }
}
