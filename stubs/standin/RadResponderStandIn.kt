/*
 * Stand-in for the RadResponder server: a local HTTPS server (the JDK's HttpsServer) on this
 * machine, at the base URL and paths of the app's string resources, serving the certificate of
 * res/raw/websocket_cert. It answers the token endpoint (client credentials, authorization code,
 * refresh token), a sign-in page that grants a code at once (the plain stand-in of the AppAuth
 * sign-in), equipment registration, active events, field surveys, dose readings and the host check.
 * Answers are computed from what the app sends and the state held here; what arrives is kept.
 */
package standin

import android.content.Context
import android.net.Uri
import com.brinovan.accurad.R
import com.github.kittinunf.fuel.core.FuelManager
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLDecoder
import java.security.KeyStore
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import org.json.JSONArray
import org.json.JSONObject

/** The password of res/raw/websocket_cert, as the app names it. */
const val STAND_IN_KEYSTORE_PASSWORD = "KEYSTORE_PASSWORD"

/** The PKCS12 store of res/raw/websocket_cert: the key and certificate of the local stand-ins. */
fun standInKeyStore(context: Context): KeyStore = KeyStore.getInstance("PKCS12").apply {
    context.resources.openRawResource(R.raw.websocket_cert).use {
        load(it, STAND_IN_KEYSTORE_PASSWORD.toCharArray())
    }
}

/** A server-side TLS context with the stand-ins' key and certificate. */
fun standInServerSslContext(keyStore: KeyStore): SSLContext {
    val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply {
        init(keyStore, STAND_IN_KEYSTORE_PASSWORD.toCharArray())
    }.keyManagers
    return SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }
}

class RadResponderStandIn private constructor(
    private val context: Context,
    private val keyStore: KeyStore
) {
    data class Event(
        val id: Int,
        val name: String,
        val sponsorName: String = "",
        val startDate: String = "",
        val endDate: String = "",
        val isActive: Boolean = true
    )

    private class Token(val clientId: String, val expiresAt: Long)
    private class Grant(val redirectUri: String, val codeChallenge: String?, val method: String?)

    val registeredSerialNumbers: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val events: MutableList<Event> = CopyOnWriteArrayList()
    /** Each field survey received, with the equipment serial number of its request. */
    val fieldSurveys: MutableList<JSONObject> = CopyOnWriteArrayList()
    /** Each dose reading received and accepted. */
    val doseReadings: MutableList<JSONObject> = CopyOnWriteArrayList()
    /** "METHOD path" of each request, in order. */
    val requests: MutableList<String> = CopyOnWriteArrayList()
    /** That many dose-reading posts from now on are refused (503). */
    @Volatile var refusedDoseReadingPosts = 0
    @Volatile var tokenLifetimeSeconds = 3600L

    private val accessTokens = ConcurrentHashMap<String, Token>()
    private val refreshTokens = ConcurrentHashMap<String, String>()
    private val codes = ConcurrentHashMap<String, Grant>()

    private val baseUrl = context.getString(R.string.rad_responder_base_url)
    private val tokenPath = context.getString(R.string.rad_responder_api_token_url)
    private val authorizationPath = context.getString(R.string.rad_responder_api_authorization_url)
    private val equipmentPath = context.getString(R.string.rad_responder_api_equipment_is_registered_url)
    private val eventPath = context.getString(R.string.rad_responder_api_event_url)
    private val fieldSurveyPath = context.getString(R.string.rad_responder_api_field_survey_url)
    private val doseReadingPath = context.getString(R.string.rad_responder_api_dose_reading_url)
    private val clients = mapOf(
        context.getString(R.string.rad_responder_client_id) to context.getString(R.string.rad_responder_client_secret),
        context.getString(R.string.rad_responder_dose_rate_client_id) to
            context.getString(R.string.rad_responder_dose_rate_client_secret)
    )
    private val doseRateClientId = context.getString(R.string.rad_responder_dose_rate_client_id)

    private val server: HttpsServer = Uri.parse(baseUrl).let { base ->
        HttpsServer.create(InetSocketAddress(base.host, base.port), 0).apply {
            httpsConfigurator = HttpsConfigurator(standInServerSslContext(keyStore))
            executor = Executors.newCachedThreadPool()
            createContext("/") { exchange ->
                try { handle(exchange) } finally { exchange.close() }
            }
        }
    }

    fun stop() {
        server.stop(0)
        (server.executor as java.util.concurrent.ExecutorService).shutdownNow()
    }

    /** Drops the refresh tokens issued so far, as a server does when they are revoked. */
    fun revokeRefreshTokens() = refreshTokens.clear()

    /**
     * The sign-in page as the user's browser meets it: opens the authorization URL the app built
     * and returns where the page sends the browser back (the redirect URI with code and state).
     */
    fun signIn(authorizationUrl: Uri): Uri {
        val connection = URL(authorizationUrl.toString()).openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        try {
            check(connection.responseCode == 302) { "sign-in refused: ${connection.responseCode}" }
            return Uri.parse(connection.getHeaderField("Location"))
        } finally {
            connection.disconnect()
        }
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        requests += "${exchange.requestMethod} $path"
        when {
            path == tokenPath -> token(exchange, form(exchange.requestBody.readBytes().decodeToString()))
            path == authorizationPath -> authorize(exchange, form(exchange.requestURI.rawQuery ?: ""))
            path.startsWith("$equipmentPath/") -> authorized(exchange, doseRate = false) {
                reply(exchange, 200, (path.substringAfterLast('/') in registeredSerialNumbers).toString())
            }
            path == eventPath -> authorized(exchange, doseRate = false) { activeEvents(exchange) }
            path == fieldSurveyPath -> authorized(exchange, doseRate = false) { fieldSurvey(exchange) }
            path == doseReadingPath -> authorized(exchange, doseRate = true) { doseReading(exchange) }
            path == "/" || path.isEmpty() -> reply(exchange, 200, "{}")
            else -> reply(exchange, 404, JSONObject().put("error", "not_found").toString())
        }
    }

    private fun token(exchange: HttpExchange, form: Map<String, String>) {
        val clientId = form["client_id"] ?: ""
        if (clients[clientId] == null || clients[clientId] != form["client_secret"]) {
            return reply(exchange, 401, JSONObject().put("error", "invalid_client").toString())
        }
        val granted = when (form["grant_type"]) {
            "client_credentials" -> true
            "authorization_code" -> codes.remove(form["code"] ?: "")?.let { grant ->
                grant.redirectUri == form["redirect_uri"] && verifies(grant, form["code_verifier"])
            } ?: false
            "refresh_token" -> refreshTokens.remove(form["refresh_token"] ?: "") == clientId
            else -> false
        }
        // A missing or unknown grant_type also ends here as invalid_grant. OAuth 2.0 answers that
        // case with unsupported_grant_type instead.
        if (!granted) return reply(exchange, 400, JSONObject().put("error", "invalid_grant").toString())

        val accessToken = UUID.randomUUID().toString()
        accessTokens[accessToken] = Token(clientId, System.currentTimeMillis() + tokenLifetimeSeconds * 1000L)
        val body = JSONObject()
            .put("access_token", accessToken)
            .put("token_type", "Bearer")
            .put("expires_in", tokenLifetimeSeconds)
        if (form["grant_type"] != "client_credentials") {
            val refreshToken = UUID.randomUUID().toString()
            refreshTokens[refreshToken] = clientId
            body.put("refresh_token", refreshToken)
        }
        reply(exchange, 200, body.toString())
    }

    private fun verifies(grant: Grant, verifier: String?): Boolean = when {
        grant.codeChallenge == null -> true
        verifier == null -> false
        grant.method == "S256" -> Base64.getUrlEncoder().withoutPadding().encodeToString(
            MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray())
        ) == grant.codeChallenge
        else -> verifier == grant.codeChallenge
    }

    private fun authorize(exchange: HttpExchange, query: Map<String, String>) {
        val redirectUri = query["redirect_uri"]
        // Every failure here gets a 400 with a JSON body. OAuth 2.0 sends such errors, for example
        // unsupported_response_type, back to the redirect URI as query parameters when the client
        // and redirect URI are valid, and answers in place only when they are not.
        if (query["response_type"] != "code" || query["client_id"] != doseRateClientId || redirectUri == null) {
            return reply(exchange, 400, JSONObject().put("error", "invalid_request").toString())
        }
        val code = UUID.randomUUID().toString()
        // The grant stores no client_id, so any client listed in clients can redeem the code,
        // whereas OAuth 2.0 requires the code to have been issued to the redeeming client. A code
        // also stays valid until it is redeemed, because nothing here expires it.
        codes[code] = Grant(redirectUri, query["code_challenge"], query["code_challenge_method"])
        val location = Uri.parse(redirectUri).buildUpon().appendQueryParameter("code", code)
            .apply { query["state"]?.let { appendQueryParameter("state", it) } }
            .build()
        exchange.responseHeaders.add("Location", location.toString())
        reply(exchange, 302, "")
    }

    private fun authorized(exchange: HttpExchange, doseRate: Boolean, answer: () -> Unit) {
        // removePrefix leaves a header without the "Bearer " scheme unchanged, so a bare token is
        // also accepted. The scheme is also matched case-sensitively, while HTTP authentication
        // schemes are case-insensitive.
        val bearer = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ") ?: ""
        val token = accessTokens[bearer]
        if (token == null || token.expiresAt < System.currentTimeMillis() ||
            (token.clientId == doseRateClientId) != doseRate
        ) {
            // This 401 has no WWW-Authenticate header, which a bearer-token resource server must
            // send with a 401.
            return reply(exchange, 401, JSONObject().put("error", "invalid_token").toString())
        }
        answer()
    }

    private fun activeEvents(exchange: HttpExchange) {
        val isActive = form(exchange.requestURI.rawQuery ?: "")["isActive"]?.toBoolean()
        val serialNumber = exchange.requestHeaders.getFirst("serial-number") ?: ""
        val list = JSONArray()
        if (serialNumber in registeredSerialNumbers) {
            events.filter { isActive == null || it.isActive == isActive }.forEach {
                list.put(
                    JSONObject().put("id", it.id).put("name", it.name).put("sponsorName", it.sponsorName)
                        .put("startDate", it.startDate).put("endDate", it.endDate).put("isActive", it.isActive)
                )
            }
        }
        reply(exchange, 200, list.toString())
    }

    private fun fieldSurvey(exchange: HttpExchange) {
        val body = JSONObject(exchange.requestBody.readBytes().decodeToString())
        val serialNumber = body.optString("equipmentSerialNumber")
        val surveys = body.optJSONArray("fieldSurveys") ?: JSONArray()
        val activeIds = events.filter { it.isActive }.map { it.id }
        val accepted = serialNumber in registeredSerialNumbers && surveys.length() > 0 &&
            (0 until surveys.length()).all { surveys.getJSONObject(it).optInt("eventId") in activeIds }
        if (accepted) {
            (0 until surveys.length()).forEach {
                fieldSurveys += surveys.getJSONObject(it).put("equipmentSerialNumber", serialNumber)
            }
        }
        reply(exchange, 200, JSONObject().put("successful", accepted).toString())
    }

    private fun doseReading(exchange: HttpExchange) {
        val readings = JSONObject(exchange.requestBody.readBytes().decodeToString()).optJSONArray("doseReadings")
            ?: JSONArray()
        if (refusedDoseReadingPosts > 0) {
            refusedDoseReadingPosts--
            return reply(exchange, 503, JSONObject().put("successful", false).toString())
        }
        val required = listOf(
            "collectionDate", "coordinate", "radiationType", "doseRateRadiationUnit", "doseRateValue",
            "elapsedTimeInSeconds"
        )
        val accepted = readings.length() > 0 &&
            (0 until readings.length()).all { i -> required.all { readings.getJSONObject(i).has(it) } }
        if (accepted) (0 until readings.length()).forEach { doseReadings += readings.getJSONObject(it) }
        reply(exchange, 200, JSONObject().put("successful", accepted).toString())
    }

    private fun form(text: String): Map<String, String> = text.split('&').filter { it.isNotEmpty() }
        .associate { pair ->
            URLDecoder.decode(pair.substringBefore('='), "UTF-8") to
                URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
        }

    private fun reply(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", if (body.startsWith("{") || body.startsWith("[")) "application/json" else "text/plain")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        /**
         * Starts the stand-in at the app's RadResponder base URL and makes this machine trust its
         * certificate (the host's part: the default TLS socket factory of HttpsURLConnection, which
         * the app's HTTP clients use, and Fuel's, which keeps the default it first read).
         */
        fun start(context: Context): RadResponderStandIn {
            val keyStore = standInKeyStore(context)
            val trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                .apply { init(keyStore) }.trustManagers
            val socketFactory = SSLContext.getInstance("TLS").apply { init(null, trustManagers, null) }.socketFactory
            HttpsURLConnection.setDefaultSSLSocketFactory(socketFactory)
            FuelManager.instance.socketFactory = socketFactory
            return RadResponderStandIn(context, keyStore).also { it.server.start() }
        }
    }
}
