/*
 * Tests mail sending against a SendGridStandIn server, which the app reaches through the base URL
 * string resource. Each test starts a new standIn before it runs and stops it afterwards, so
 * `standIn.mails` holds only that test's mails. `initialize` must run before `send`, because it
 * supplies the SendGridInfo the sender uses. `send` either hands its errors to a callback or, when
 * called without one, returns them.
 */
package com.brinovan.accurad.richie.sendgrid

import android.os.Looper
import com.brinovan.accurad.R
import standin.SendGridStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SendGridTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var standIn: SendGridStandIn

    @Before
    fun startStandIn() {
        standIn = SendGridStandIn.start(context)
    }

    @After
    fun stopStandIn() = standIn.stop()

    /**
     * The default key comes from the resources and is accepted; any other key lets a test have the
     * post refused at the server.
     */
    private fun initialize(apiKey: String = context.getString(R.string.sendgrid_api_key)) = initializeSendGrid {
        SendGridInfo(context.getString(R.string.sendgrid_base_url), apiKey, "sender@example.com", "Sender")
    }

    @Test
    fun mailWithAttachmentReachesTheServerAndCompletesOnTheMainThread() {
        assertTrue(initialize())
        // Starts as a non-null empty list, so the later assertNull shows that the callback really
        // set it to null, meaning no errors.
        var result: List<SendGridError<*>>? = listOf()
        var isDone = false

        send(defaultMail(setOf("to@example.com" to "To"), "Alarm", "Body",
            listOf(Triple("alarm.n42", "application/xml", "<N42/>".toByteArray())))) {
            result = it
            isDone = true
        }
        // The callback is posted to the main looper, which Robolectric runs only when idled, so
        // the loop sleeps and drains the looper in turns until the callback has run or 10 s have
        // passed.
        val deadline = System.currentTimeMillis() + 10_000
        while (!isDone && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }

        assertTrue(isDone)
        assertNull(result)
        val mail = standIn.mails.single()
        assertEquals("sender@example.com", mail.from)
        assertEquals(listOf("to@example.com"), mail.to)
        assertEquals("Body", mail.content)
        assertEquals("<N42/>", String(mail.attachments.getValue("alarm.n42")))
    }

    @Test
    fun invalidMailIsRefusedBeforeSendingAndARefusedKeyIsReported() {
        assertTrue(initialize(apiKey = "wrong-key"))

        // Both faults come back in this order without a callback, and `standIn.mails` stays empty,
        // so the mail is refused before any request.
        val invalid = send(defaultMail(setOf("not-an-address" to "X"), "", "Body"))
        assertEquals(
            listOf(SendGridErrorStatus.EMAIL_OF_RECIPIENT_IS_NOT_CORRECTLY_FORMATTED, SendGridErrorStatus.SUBJECT_IS_EMPTY),
            invalid?.map { it.status })

        val refused = send(defaultMail(setOf("to@example.com" to "To"), "Alarm", "Body"))
        assertEquals(listOf(SendGridErrorStatus.EXCEPTION_THROWN_WHILE_SENDING_MAIL), refused?.map { it.status })
        assertTrue(standIn.mails.isEmpty())
        // An empty key makes initialization return false.
        assertTrue(initialize(apiKey = "").not())
    }
}
