/*
 * Robolectric tests that run MainActivity against a PrdStandIn reporting a dose rate of 0.25, with
 * PrdDataService already joined to it before the activity is built. setUp keeps a fixed order:
 * start the app and the test host, select the PRD, start the service, wait for the link, then set
 * up the activity and idle past the splash. The first test drives the Home snapshot button through
 * the missing-location prompt and the action prompt, then reads the N42 file named by the chooser
 * intent and the alarm stored in the database. The second test sets a 64 MB alert size and checks
 * that closing the PRD screen shows the alert only once the database passes it.
 */
package com.brinovan.accurad

import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.brinovan.accurad.database.openDb
import com.brinovan.accurad.database.settle
import com.brinovan.accurad.database.startApp
import com.brinovan.accurad.home.HomeFragment
import com.brinovan.accurad.models.getConnectedPrdDisplayItem
import com.brinovan.accurad.models.setSelectedPrd
import com.brinovan.accurad.raiden.bluetooth.coroutine.isCommunicationOpenedOnPrdPeripheral
import com.brinovan.accurad.raiden.PrdTestHost
import com.brinovan.accurad.raiden.PrdTestHost.await
import com.brinovan.accurad.raiden.models.PrdPeripheral
import com.brinovan.accurad.raphael.models.notifyOnWillConnect
import com.brinovan.accurad.raphael.settings.AppDataAlertSize
import com.brinovan.accurad.raphael.settings.MultipleSelectorPromptFragment
import com.brinovan.accurad.raphael.shared.SimplePromptFragment
import com.brinovan.accurad.services.PrdDataService
import com.brinovan.accurad.services.saveLastLocation
import com.brinovan.accurad.settings.handleOnAppDataAlertSizeSelected
import standin.PrdStandIn
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** The shell's jobs that need a streaming PRD: the Home snapshot shared as N42, and the app-data size alert. */
@RunWith(RobolectricTestRunner::class)
class ConnectedPrdShellTest {
    private val context = PrdTestHost.context
    private val prd = PrdStandIn().apply { doseRate = 0.25f }
    /**
     * Lazy, so the activity is only built at controller.setup(), after the service has connected
     * to the PRD.
     */
    private val controller by lazy { Robolectric.buildActivity(MainActivity::class.java) }
    private val activity get() = controller.get()
    private lateinit var service: ServiceController<PrdDataService>

    @Before fun setUp() {
        startApp()
        PrdTestHost.start()
        // The service MainActivity starts joins the selected PRD, as the app runs it.
        setSelectedPrd(context, PrdPeripheral(prd.address, prd.name))
        service = Robolectric.buildService(PrdDataService::class.java).create().startCommand(0, 1)
        // Advertising is repeated on each poll until the PRD shows as connected and communication
        // is open, so the activity starts with a streaming PRD.
        await { prd.advertise(); getConnectedPrdDisplayItem(context).isConnected && isCommunicationOpenedOnPrdPeripheral() }
        controller.setup()
        idle(2000) // the splash
    }

    @After fun tearDown() {
        // The activity is torn down before the service it started, and the test host is stopped
        // last.
        controller.pause().stop().destroy()
        service.destroy()
        PrdTestHost.stop()
    }

    private fun idle(ms: Long = 300) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun fragments(): List<Fragment> {
        // Walks depth first, parent before its children, so prompts shown as child fragments are
        // found as well.
        fun all(list: List<Fragment>): List<Fragment> = list.flatMap { listOf(it) + all(it.childFragmentManager.fragments) }
        return all(activity.supportFragmentManager.fragments)
    }

    private val title = com.brinovan.accurad.raphael.R.id.simplePromptTitleTextView
    private val subtitle = com.brinovan.accurad.raphael.R.id.simplePromptSubtitleTextView

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The simple prompt on screen whose [id] text is [text], or null. */
    private fun simplePrompt(id: Int, text: String) = fragments().filterIsInstance<SimplePromptFragment>()
        .mapNotNull { it.view }.firstOrNull { it.text(id) == text }

    @Test
    fun homeSnapshotIsSavedAsAnAlarmAndItsN42ReportGoesToTheShareChooser() {
        // single() fails the test unless exactly one HomeFragment exists.
        val send = fragments().filterIsInstance<HomeFragment>().single().requireView().findViewById<View>(R.id.prdSnapshotSendButton)
        // Without a known location nothing is saved.
        send.performClick()
        // Each poll idles the main looper, so the prompt gets its chance to appear.
        await { idle(); simplePrompt(subtitle, context.getString(R.string.location_not_yet_determined)) != null }
        simplePrompt(subtitle, context.getString(R.string.location_not_yet_determined))!!
            .findViewById<View>(com.brinovan.accurad.raphael.R.id.simplePromptPositiveButton).performClick()
        idle()

        saveLastLocation(context, Location("gps").apply { latitude = 45.5; longitude = -73.6; time = System.currentTimeMillis() })
        shadowOf(activity).clearNextStartedActivities() // the permission requests of the start
        send.performClick()

        // The action prompt comes once the alarm is saved; its first action shares the N42 report.
        lateinit var prompt: MultipleSelectorPromptFragment
        // Only a resumed instance is taken, so a prompt still in the fragment list but not shown
        // is skipped.
        await { idle(); fragments().filterIsInstance<MultipleSelectorPromptFragment>().firstOrNull { it.isResumed }?.also { prompt = it } != null }
        val rows = prompt.requireView().findViewById<RecyclerView>(R.id.multipleSelectorPromptRecyclerView)
        // The cell at position 0 must already be bound, or the !! fails.
        val share = rows.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(context.getString(R.string.share), share.findViewById<TextView>(R.id.multipleSelectorPromptCellTitleTextView).text.toString())
        share.performClick()
        idle()
        // The positive button confirms the selected action and starts the share.
        prompt.requireView().findViewById<View>(R.id.multipleSelectorPromptPositiveButton).performClick()

        var chooser: Intent? = null
        await { idle(); chooser = shadowOf(activity).nextStartedActivity; chooser != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        // No photos were added, so the only stream is the N42 report.
        val uri = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.single()
        // The file sits in the cache folder "AccuRad PRD", the folder shareFileIntent writes the
        // report to.
        val n42 = File(File(context.cacheDir, "AccuRad PRD"), uri.lastPathSegment!!).readText()
        assertTrue(n42, n42.contains("<MaximumDoseRateValue>0.25<"))

        // The report names the alarm the snapshot saved.
        val eventId = Regex("_AL-(\\d+)_").find(uri.lastPathSegment!!)!!.groupValues[1]
        // The event id comes from the report's file name, the digits between "_AL-" and the next
        // underscore.
        val alarm = openDb().getAppAlarmWithEventId(eventId)!!
        assertTrue(alarm.isFromApp)
        assertEquals(prd.address, alarm.prdAddress)
        // The dose rate is a Float on the PRD, so it is compared with a tolerance.
        assertEquals(0.25, alarm.max_DoseRate_uSv_h, 1e-6)
        assertEquals(45.5, alarm.latitude, 1e-9)
    }

    @Test
    fun appDataLargerThanTheChosenAlertSizeIsAnnouncedWhenThePrdScreenCloses() {
        handleOnAppDataAlertSizeSelected(context, AppDataAlertSize.MB_64)
        val db = openDb()
        // notifyOnWillConnect brings up the PRD screen; its dismiss button closes it, and settle
        // lets pending database work finish before the check.
        fun closePrdScreen() {
            notifyOnWillConnect(context)
            idle()
            activity.findViewById<View>(R.id.prdPeripheralsContainerDismissButton).performClick()
            idle(); db.settle(); idle()
        }
        closePrdScreen()
        // An empty database is under 64 MB, so no alert is shown.
        assertNull("under the alert size", simplePrompt(title, context.getString(R.string.app_data_alert)))

        // 65 notes of 1 MB: the compacted database file passes 64 MB.
        repeat(65) { db.saveNotesForAlarm(it, it.toString().padEnd(1 shl 20, 'x')) }
        // Settling before closing the screen makes the size check see all 65 writes.
        db.settle()

        closePrdScreen()
        val alert = simplePrompt(title, context.getString(R.string.app_data_alert))!!
        // The message is formatted with the chosen size in MB, 64.
        assertEquals(context.getString(R.string.app_data_alert_message, 64), alert.text(subtitle))
    }
}
