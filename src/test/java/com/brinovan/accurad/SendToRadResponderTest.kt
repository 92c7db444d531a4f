package com.brinovan.accurad

import android.location.Location
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brinovan.accurad.database.entities.AppAlarm
import com.brinovan.accurad.database.onDbThread
import com.brinovan.accurad.database.openDb
import com.brinovan.accurad.database.startApp
import com.brinovan.accurad.models.connectedPrdInfo
import com.brinovan.accurad.models.setSelectedPrd
import com.brinovan.accurad.raiden.PrdTestHost
import com.brinovan.accurad.raiden.models.PrdPeripheral
import com.brinovan.accurad.raiden.models.datatransferobject.serialNumberText
import com.brinovan.accurad.raphael.models.AlarmCategory
import com.brinovan.accurad.raphael.settings.MultipleSelectorPromptFragment
import com.brinovan.accurad.richie.radresponder.RadResponderTestHost
import com.brinovan.accurad.services.saveLastLocation
import com.brinovan.accurad.shared.notifyOnWillSendSnapshot
import com.brinovan.accurad.shared.notifyOnWillShareToRadResponder
import standin.PrdStandIn
import standin.RadResponderStandIn
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The two ways MainActivity sends a reading to RadResponder as a field survey of a chosen event. */
@RunWith(RobolectricTestRunner::class)
class SendToRadResponderTest {
    /**
     * The context the RadResponder host uses; the PRD selection and the broadcasts go through it.
     */
    private val context = RadResponderTestHost.context
    private val prd by lazy { PrdStandIn() }
    private lateinit var server: RadResponderStandIn
    /**
     * Lazy, and set up only at the end of setUp, once the PRD data and the serial number are
     * there.
     */
    private val controller by lazy { Robolectric.buildActivity(MainActivity::class.java) }
    private val activity get() = controller.get()
    private lateinit var serial: String

    @Before
    fun setUp() {
        startApp()
        PrdTestHost.start()
        server = RadResponderTestHost.start()
        setSelectedPrd(context, PrdPeripheral(prd.address, prd.name))
        PrdTestHost.connectAndStream(prd)
        // Polls until the PRD has reported its serial number; reading it earlier could give an
        // empty string.
        PrdTestHost.await { connectedPrdInfo.about.device.serialNumberText().isNotEmpty() }
        serial = connectedPrdInfo.about.device.serialNumberText()
        server.registeredSerialNumbers += serial
        controller.setup()
    }

    @After
    fun tearDown() {
        server.stop()
        controller.pause().stop().destroy()
        PrdTestHost.stop()
    }

    /**
     * Each call moves the main looper on by one second.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** Waits for the selector prompt offering [option], taps it and confirms. */
    private fun choose(option: String) {
        // Remains null until a pass finds the row, which ends the await.
        var row: View? = null
        lateinit var prompt: MultipleSelectorPromptFragment
        PrdTestHost.await {
            idle()
            // Only resumed prompts are searched, so a prompt already being dismissed is not chosen
            // again.
            activity.supportFragmentManager.fragments.filterIsInstance<MultipleSelectorPromptFragment>()
                .filter { it.isResumed }.forEach { candidate ->
                    val list = candidate.requireView().findViewById<RecyclerView>(R.id.multipleSelectorPromptRecyclerView)
                    (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull {
                        // Only rows laid out are children of the RecyclerView, so the option must
                        // be among the rows on screen.
                        it.findViewById<TextView>(R.id.multipleSelectorPromptCellTitleTextView)?.text?.toString() == option
                    }?.let { row = it; prompt = candidate }
                }
            row != null
        }
        // Tapping the row selects it, and the positive button then confirms the choice.
        row!!.performClick()
        idle()
        prompt.requireView().findViewById<Button>(R.id.multipleSelectorPromptPositiveButton).performClick()
        idle()
    }

    @Test
    fun snapshotReadingArrivesAsAFieldSurveyOfTheChosenEvent() {
        // A recent saved location lets the snapshot carry coordinates; the latitude is checked
        // below.
        saveLastLocation(context, Location("gps").apply { latitude = 45.5; longitude = -73.6; time = System.currentTimeMillis() })
        // Read before the send, so it is the reading the snapshot is expected to carry.
        val doseRate = connectedPrdInfo.sedPrd15KevMergedMeasurementBattery.mergedMeasurement.meas.doseRate
        // The first prompt chooses where to send the snapshot, and the second chooses the event.
        notifyOnWillSendSnapshot(context, true)
        choose(context.getString(R.string.send_to_radresponder))
        choose("7_Flood")

        PrdTestHost.await { server.fieldSurveys.isNotEmpty() }
        val survey = server.fieldSurveys.single()
        assertEquals(serial, survey.getString("equipmentSerialNumber"))
        // The event id 7 matches the option chosen, "7_Flood".
        assertEquals(7, survey.getInt("eventId"))
        assertEquals(45.5, survey.getJSONObject("coordinate").getDouble("latitude"), 1e-9)
        assertEquals(doseRate, survey.getDouble("value"), 1e-4)
        assertEquals(context.getString(R.string.radresponder_snapshot_background), survey.getString("comment"))
    }

    @Test
    fun storedAlarmIsSharedAsAFieldSurveyOfTheChosenEvent() {
        // The alarm is inserted on the database thread and its generated id is read back in the
        // same block.
        val db = openDb()
        val id = db.onDbThread {
            appAlarmDao().insert(AppAlarm(prdAddress = prd.address, eventId = 3, category = AlarmCategory.HIGH.toString(),
                timestamp = 1_765_000_000_000, timestampEnd = 1_765_000_060_000, latitude = 46.8, longitude = -71.2,
                max_DoseRate_uSv_h = 12.5, flags = 0, timeZoneIndex = 0))
            appAlarmDao().getLastInserted().single().id!!
        }
        // The alarm is named by its row id, passed as a string.
        notifyOnWillShareToRadResponder(context, id.toString())
        choose("7_Flood")

        PrdTestHost.await { server.fieldSurveys.isNotEmpty() }
        val survey = server.fieldSurveys.single()
        assertEquals(serial, survey.getString("equipmentSerialNumber"))
        // The value is the stored alarm's max_DoseRate_uSv_h, 12.5, and not a live reading.
        assertEquals(12.5, survey.getDouble("value"), 1e-6)
        assertEquals(-71.2, survey.getJSONObject("coordinate").getDouble("longitude"), 1e-9)
        assertEquals("2025-12-06 05:46", survey.getString("collectionDate"))
        // For a stored alarm, the comment is the name of its category.
        assertEquals(context.getString(AlarmCategory.HIGH.nameStringResource()), survey.getString("comment"))
    }
}
