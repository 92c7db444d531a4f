/*
 * Tests three ways an alarm report leaves the app: mailing through configureSendGrid and
 * sendN42File, handing files to a share chooser through shareFileIntent, and texting the numbers
 * of a pending share. All tests use one AppAlarm and a three-byte photo in the cache folder. The
 * expected names, 1A2B-12.n42 and the subject's PRD 1A2B, match that alarm's prdName up to its
 * underscore and its eventId 12. sendAndWait turns the sendN42File callback into a return value by
 * polling.
 */
package com.brinovan.accurad.shared

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.core.content.FileProvider
import com.brinovan.accurad.database.entities.AppAlarm
import com.brinovan.accurad.database.entities.toSmsContent
import com.brinovan.accurad.raiden.shared.PrdAllInfo
import com.brinovan.accurad.raphael.models.AlarmCategory
import standin.SendGridStandIn
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReachbackSharingTest {
    private val context = RuntimeEnvironment.getApplication()
    private val alarm = AppAlarm(
        id = 3, prdAddress = "AA:BB:CC:DD:EE:FF", eventId = 12, prdName = "1A2B_7",
        category = AlarmCategory.HIGH.toString(), timestamp = 1_735_812_000_000, timestampEnd = 1_735_812_180_000,
        latitude = 45.5, longitude = -73.6, flags = 0, timeZoneIndex = 0)
    /**
     * Written when the test instance is built, and JUnit builds one instance per test, so each
     * test starts with its own file holding the bytes 1, 2, 3.
     */
    private val photo = File(context.cacheDir, "door.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }

    @Before fun setUp() {
        // FileProvider keeps the folders of its first caller, and each test has folders of its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Polls instead of blocking because the result arrives through a callback; each round idles
     * the main looper so work posted there can run. Null means no answer came within ten seconds.
     */
    private fun sendAndWait(): Boolean? {
        var result: Boolean? = null
        sendN42File(listOf("ops@example.com"), PrdAllInfo(), alarm, "<N42/>", "Door left open", listOf(photo.path)) { result = it }
        val deadline = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return result
    }

    @Test
    fun n42ReportAndPhotosAreMailedThroughSendGridAndARefusalIsReported() {
        // The finally stops it even if an assertion fails, and the second send below runs only
        // after it is stopped.
        val standIn = SendGridStandIn.start(context)
        try {
            assertTrue(configureSendGrid(context, "sender@example.com", "Field team"))
            assertEquals(true, sendAndWait())
        } finally {
            standIn.stop()
        }
        // The send made after stop must report false; null here would mean the callback never came
        // before the deadline.
        assertEquals(false, sendAndWait())

        // single() also shows that the refused second send left nothing recorded.
        val mail = standIn.mails.single()
        assertEquals("sender@example.com", mail.from)
        assertEquals(listOf("ops@example.com"), mail.to)
        assertEquals("Alarm report of PRD 1A2B", mail.subject)
        // The expected body is the alarm's SMS text, a blank line, then the note passed to
        // sendN42File.
        assertEquals(alarm.toSmsContent(context) + "\n\nDoor left open", mail.content)
        assertEquals("<N42/>", String(mail.attachments.getValue("1A2B-12.n42")))
        assertEquals(listOf<Byte>(1, 2, 3), mail.attachments.getValue("door.jpg").toList())
    }

    @Test
    fun shareToAppsHandsTheReportAndPhotosToTheChooser() {
        var started: Boolean? = null
        // Uses an empty recipient list and a photo already given as a content URI; the callback is
        // expected to report true once the chooser is started.
        shareFileIntent(context, listOf(), PrdAllInfo(), alarm, "<N42/>", "Door left open", listOf("content://media/external/images/media/5")) {
            started = it
        }

        val chooser = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        assertEquals("Door left open", send.getStringExtra(Intent.EXTRA_TEXT))
        // There are exactly two streams: the report comes first as a content URI, and the photo
        // URI is passed on unchanged as the second.
        assertEquals(listOf("content", "content"), streams.map { it.scheme })
        assertEquals(Uri.parse("content://media/external/images/media/5"), streams[1])
        // The report is expected to be written under the cache folder's AccuRad PRD directory
        // before it is shared.
        assertEquals("<N42/>", File(context.cacheDir, "AccuRad PRD/1A2B-12.n42").readText())
        assertEquals(true, started)
    }

    @Test
    fun pendingShareTextsItsNumbersOnce() {
        // Only phone numbers are given; the other list and the text are empty.
        setPendingShare(PendingShare(alarm, listOf("+15145550100", "+15145550101"), listOf(), ""))
        assertTrue(hasPendingShare())

        // Called twice on purpose: the null asserted below shows the second call starts nothing,
        // so a share is used up by its first run.
        executePendingShare(context)
        executePendingShare(context)

        val sms = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        assertEquals("smsto:+15145550100;+15145550101", sms.dataString)
        assertEquals(alarm.toSmsContent(context), sms.getStringExtra("sms_body"))
        assertEquals(null, shadowOf(context).nextStartedActivity)
        assertFalse(hasPendingShare())
    }

    @Test
    fun aPhotoGivenAsAFilePathIsSharedThroughTheFileProvider() {
        // A plain file path, unlike the content URI above, is expected to be copied into the
        // cache's AccuRad PRD folder and shared through FileProvider so the receiving app can read
        // it.
        shareFileIntent(context, listOf(), PrdAllInfo(), alarm, "<N42/>", "", listOf(photo.path)) { }

        val send = shadowOf(context).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The photo URI carries the app's FileProvider authority rather than pointing at the file
        // path.
        assertEquals(fileProviderAuthorities(), streams[1].authority)
        assertEquals(listOf<Byte>(1, 2, 3), File(context.cacheDir, "AccuRad PRD/door.jpg").readBytes().toList())
    }
}
