package com.brinovan.accurad.raiden.bluetooth.coroutine

import com.brinovan.accurad.raiden.PrdTestHost.await
import com.brinovan.accurad.raiden.PrdTestHost.connectAndStream
import com.brinovan.accurad.raiden.PrdTestHost.context
import com.brinovan.accurad.raiden.PrdTestHost.observe
import com.brinovan.accurad.raiden.PrdTestHost.result
import com.brinovan.accurad.raiden.bluetooth.Deserializer
import com.brinovan.accurad.raiden.models.PrdConnectionPhase
import com.brinovan.accurad.raiden.models.datatransferobject.AboutData
import com.brinovan.accurad.raiden.models.datatransferobject.AlarmsData
import com.brinovan.accurad.raiden.models.datatransferobject.BATTERY_TYPE_ALKALINE
import com.brinovan.accurad.raiden.models.datatransferobject.BATTERY_TYPE_LITHIUM
import com.brinovan.accurad.raiden.models.datatransferobject.BluetoothData
import com.brinovan.accurad.raiden.models.datatransferobject.CustomMessage
import com.brinovan.accurad.raiden.models.datatransferobject.DateTimeData
import com.brinovan.accurad.raiden.models.datatransferobject.DisplayData
import com.brinovan.accurad.raiden.models.datatransferobject.DoseLogData
import com.brinovan.accurad.raiden.models.datatransferobject.EVENT_TYPE_HIGH_ALARM
import com.brinovan.accurad.raiden.models.datatransferobject.EventDescriptionLite
import com.brinovan.accurad.raiden.models.datatransferobject.IndicatorsData
import com.brinovan.accurad.raiden.models.datatransferobject.serialNumberText
import com.brinovan.accurad.raiden.shared.PrdUtils
import com.brinovan.accurad.raiden.shared.isInAlarmState
import com.brinovan.accurad.raiden.shared.prdClearSelectedRequestObserver
import com.brinovan.accurad.raiden.shared.prdConnectionObserver
import com.brinovan.accurad.raiden.shared.prdDoseRecordHistoryLoadedObserver
import com.brinovan.accurad.raiden.shared.prdEventsHistoryLoadedObserver
import standin.PrdStandIn
import java.io.ByteArrayInputStream
import java.time.Duration
import java.time.LocalDateTime
import java.util.Calendar
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrdLinkTest {
    @Before fun setUp() = com.brinovan.accurad.raiden.PrdTestHost.start()

    @After fun tearDown() = com.brinovan.accurad.raiden.PrdTestHost.stop()

    @Test
    fun scansConnectsAndStreamsTheLiveDoseRate() {
        val prd = PrdStandIn().apply { doseRate = 0.25f }

        connectAndStream(prd)
        await { lastDoseRateUpdateInMicroSv() == 0.25f }
        prd.doseRate = 0.75f
        await { lastDoseRateUpdateInMicroSv() == 0.75f }
    }

    @Test
    fun readsEachSettingsBlockAndWritesOneBack() {
        val prd = PrdStandIn()
        connectAndStream(prd)

        // The expected values are the ones a default-constructed PrdStandIn reports.
        assertEquals("1A2B3C", result<AboutData?> { fetchAboutData(it) }!!.device.serialNumberText())
        val alarms = result<AlarmsData?> { fetchAlarmsData(it) }!!
        assertEquals(2.5f, alarms.highAndDanger.highValue)
        assertTrue(alarms.low.isSigmaEnabled)
        assertEquals("1.4.0.0", result<DisplayData?> { fetchDisplayData(it) }!!.firmwareVersion)
        assertEquals(BluetoothData(true, prd.name, prd.address), result<BluetoothData?> { fetchBluetoothData(it) })
        assertTrue(result<IndicatorsData?> { fetchIndicatorsData(it) }!!.isSoundEnabledInDiscreetMode)
        assertEquals(5, result<List<CustomMessage>?> { fetchCustomMessagesData(it) }!!.size)
        assertEquals(BATTERY_TYPE_ALKALINE, result<Byte?> { fetchBatteryType(it) })

        // This is a round trip. The default alkaline type is replaced, read back as lithium, and
        // also checked as raw byte 1 of the BEHAVIOR block.
        assertTrue(result<Boolean> { updateBatteryType(BATTERY_TYPE_LITHIUM, it) })
        assertEquals(BATTERY_TYPE_LITHIUM, result<Byte?> { fetchBatteryType(it) })
        assertEquals(0x41, prd.block(PrdStandIn.BEHAVIOR)[1].toInt())
    }

    @Test
    fun syncsThePrdDateAndTime() {
        val prd = PrdStandIn()
        connectAndStream(prd)
        // Calendar.getInstance keeps the current milliseconds, which set does not clear. This
        // offset, together with the time spent writing, is covered by the 5-second tolerance
        // below.
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { set(2024, Calendar.MARCH, 5, 10, 20, 30) }

        // The third argument, 0xF, is the timezone code that is checked on the device and read
        // back below.
        assertTrue(result<Boolean> { updateDateTimeData(DateTimeData(1, 0, 0xF, utc.time), it) })

        // Berlin (code 0xF) is one hour ahead of UTC in March.
        val drift = Duration.between(LocalDateTime.of(2024, 3, 5, 11, 20, 30), prd.now())
        assertTrue(drift.abs() < Duration.ofSeconds(5))
        // Byte 7 of the HMI block holds the timezone code that was written.
        assertEquals(0xF.toByte(), prd.block(PrdStandIn.HMI)[7])
        assertEquals(0xF.toByte(), result<DateTimeData?> { fetchDateTimeData(it) }!!.timezone)
    }

    @Test
    fun loadsEventsAndTheDoseLogAfterAnAlarm() {
        // Three dose-log entries are recorded before connecting, so the first dose-history load
        // should return all three.
        val prd = PrdStandIn("00:1A:2B:3C:4D:60", "1A2B60_PRD").apply { repeat(3) { logDose(60) } }
        var events = emptyList<EventDescriptionLite>()
        var doses = emptyList<DoseLogData>()
        observe(prdEventsHistoryLoadedObserver { events = it })
        observe(prdDoseRecordHistoryLoadedObserver { doses = it })
        // Both of these are set before connectAndStream, so dose-record polling is in effect from
        // the moment the link opens.
        val info = PrdUtils.getOrCreatePrdInfo(prd.address).apply { shouldPollDoseRecords = true }
        resetLastDoseRecordRead()

        connectAndStream(prd)
        await { doses.isNotEmpty() }
        // A 5 µSv/h reading puts the PRD's info into alarm state. Dropping to 0.1 ends the alarm,
        // after which an event with a positive id is expected.
        prd.doseRate = 5f
        await { info.isInAlarmState() }
        prd.doseRate = 0.1f
        await { events.any { it.id > 0 } }

        // Dose records arrive newest first, so the three logged entries come back as ids 3, 2, 1.
        assertEquals(listOf(3u, 2u, 1u), doses.map { it.id })
        val alarm = events.first { it.id > 0 }
        assertEquals(EVENT_TYPE_HIGH_ALARM, alarm.type)
        // The event's maximum matches the 5 µSv/h peak set above.
        assertEquals(5.0, alarm.max_DoseRate_uSv_h, 1e-6)
        assertEquals(prd.now().year, Calendar.getInstance().apply { time = alarm.begin.toDate() }.get(Calendar.YEAR))
        assertFalse(alarm.end.toDate().before(alarm.begin.toDate()))
    }

    @Test
    fun disconnectsOnRequestAndUnpairs() {
        val prd = PrdStandIn()
        var cleared = false
        observe(prdClearSelectedRequestObserver { cleared = true })
        connectAndStream(prd)

        // The disconnection is requested through the PRD link. Unpairing afterwards is expected to
        // broadcast the clear-selected request that sets cleared.
        assertTrue(result<Boolean> { triggerBluetoothDisconnection(it) })
        await { connectedPrdPeripheral() == null }
        unpairPrd(context)
        await { cleared }

        assertFalse(prd.isConnected)
        assertFalse(isCommunicationOpenedOnPrdPeripheral())
    }

    @Test
    fun disconnectPrdReportsADisconnectNotAFailure() {
        val prd = PrdStandIn()
        var phases = emptyList<PrdConnectionPhase>()
        observe(prdConnectionObserver { phases = phases + it.phase })
        connectAndStream(prd)

        // Waits for either phase, so a wrong FAILED_TO_CONNECT report fails the assertions below
        // instead of timing out.
        assertTrue(disconnectPrd())
        await { connectedPrdPeripheral() == null }
        await { PrdConnectionPhase.DISCONNECTED in phases || PrdConnectionPhase.FAILED_TO_CONNECT in phases }

        assertEquals(PrdConnectionPhase.DISCONNECTED, phases.last())
        assertFalse(PrdConnectionPhase.FAILED_TO_CONNECT in phases)
    }

    @Test
    fun readsAnUnsigned16BitValueAboveShortMax() {
        val deserializer = Deserializer(ByteArrayInputStream(byteArrayOf(0x34, 0x82.toByte())))
        // The bytes are read little-endian: 0x82 << 8 | 0x34 = 0x8234 = 33332, which is above
        // Short.MAX_VALUE (32767). A signed 16-bit read would turn it negative.
        assertEquals(0x8234u, deserializer.readUInt16())
    }
}
