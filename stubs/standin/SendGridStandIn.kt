/*
 * Stand-in for the SendGrid mail API: a local HTTP server (the JDK's HttpServer) on this machine,
 * at the base URL and key of the app's string resources (sendgrid_base_url, sendgrid_api_key).
 * It answers POST {base}/mail/send: a request with the right Bearer key and a mail that names a
 * sender, at least one recipient, a subject and a content is kept and answered 202 with no body,
 * as SendGrid does; a wrong key gets 401, a malformed mail 400.
 */
package standin

import android.content.Context
import com.brinovan.accurad.R
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URL
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

class SendGridStandIn private constructor(private val apiKey: String, baseUrl: URL) {

    /** One mail as received: sender, recipients, subject, text and the decoded attachments. */
    data class ReceivedMail(
        val from: String,
        val to: List<String>,
        val subject: String,
        val content: String,
        val attachments: Map<String, ByteArray>
    )

    /** Each mail accepted, in order. */
    val mails: MutableList<ReceivedMail> = CopyOnWriteArrayList()

    private val server: HttpServer =
        HttpServer.create(InetSocketAddress(baseUrl.host, baseUrl.port), 0).apply {
            createContext(baseUrl.path.trimEnd('/') + "/mail/send") { exchange -> handle(exchange) }
            start()
        }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        try {
            val status = when {
                exchange.requestMethod != "POST" -> 405
                exchange.requestHeaders.getFirst("Authorization") != "Bearer $apiKey" -> 401
                else -> exchange.requestBody.readBytes().toString(Charsets.UTF_8).toReceivedMail()
                    ?.let { mail -> mails.add(mail); 202 } ?: 400
            }
            exchange.sendResponseHeaders(status, -1)
        } finally {
            exchange.close()
        }
    }

    private fun String.toReceivedMail(): ReceivedMail? = try {
        val json = JSONObject(this)
        val recipients = json.getJSONArray("personalizations").getJSONObject(0).getJSONArray("to")
        val attachments = json.optJSONArray("attachments")
        ReceivedMail(
            from = json.getJSONObject("from").getString("email"),
            to = (0 until recipients.length()).map { recipients.getJSONObject(it).getString("email") },
            subject = json.getString("subject"),
            content = json.getJSONArray("content").getJSONObject(0).getString("value"),
            attachments = (0 until (attachments?.length() ?: 0)).associate { index ->
                val attachment = attachments!!.getJSONObject(index)
                attachment.getString("filename") to Base64.getDecoder().decode(attachment.getString("content"))
            }
        ).takeIf { mail ->
            mail.from.isNotEmpty() && mail.to.isNotEmpty() && mail.subject.isNotEmpty() && mail.content.isNotEmpty()
        }
    } catch (exception: Exception) {
        null
    }

    companion object {
        /** Starts the stand-in where the app's resources point. */
        fun start(context: Context): SendGridStandIn = SendGridStandIn(
            context.getString(R.string.sendgrid_api_key),
            URL(context.getString(R.string.sendgrid_base_url))
        )
    }
}
