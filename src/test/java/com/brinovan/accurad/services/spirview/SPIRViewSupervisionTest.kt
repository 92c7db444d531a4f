/*
 * Tests SPIRView supervision against a SPIRViewStandIn on local port 8449, and the MessagePack
 * layout of the frames. The supervision test streams `prd`, starts the server with matching
 * credentials and points the connected PRD's supervision settings at it. It then queues a reading,
 * an alarm, a note and a photo. The server records every frame in order, and `files` keeps the
 * file frames. The assertions check the order (init frame, system row, mission row) and the name
 * prefixes: 3_ for readings, 1_ for event files. tearDown drops the connection before stopping the
 * server.
 */
package com.brinovan.accurad.services.spirview

import android.graphics.Bitmap
import android.location.Location
import com.brinovan.accurad.database.entities.AppAlarm
import com.brinovan.accurad.database.onDbThread
import com.brinovan.accurad.database.openDb
import com.brinovan.accurad.database.startApp
import com.brinovan.accurad.models.connectedPrdInfo
import com.brinovan.accurad.models.getConnectedPrdSupervision
import com.brinovan.accurad.models.setSelectedPrd
import com.brinovan.accurad.raiden.PrdTestHost
import com.brinovan.accurad.raiden.PrdTestHost.await
import com.brinovan.accurad.raiden.PrdTestHost.context
import com.brinovan.accurad.raiden.models.PrdPeripheral
import com.brinovan.accurad.raiden.models.datatransferobject.idSystem
import com.brinovan.accurad.raiden.models.datatransferobject.serialNumberText
import com.brinovan.accurad.raiden.models.datatransferobject.toPrdTimeZone
import com.brinovan.accurad.raphael.models.AlarmCategory
import standin.PrdStandIn
import standin.SPIRViewFrame
import standin.SPIRViewStandIn
import com.daveanthonythomas.moshipack.MoshiPack
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.msgpack.core.MessagePack
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SPIRViewSupervisionTest {
    private val prd by lazy { PrdStandIn() }
    private var server: SPIRViewStandIn? = null

    @Before
    fun setUp() {
        startApp()
        PrdTestHost.start()
    }

    @After
    fun tearDown() {
        invalidateSPIRViewConnection()
        server?.stop()
        PrdTestHost.stop()
    }

    /**
     * Requires a started server, and keeps the frames' arrival order.
     */
    private fun files() = server!!.frames.filterIsInstance<SPIRViewFrame.File>()

    @Test
    fun supervisionSendsSessionReadingsAndAnEventWithItsNotesAndPhotos() {
        setSelectedPrd(context, PrdPeripheral(prd.address, prd.name))
        PrdTestHost.connectAndStream(prd)
        // Waits for the device info, since `id` below is read from it.
        await { connectedPrdInfo.about.device.serialNumberText().isNotEmpty() }
        server = SPIRViewStandIn(context, 8449, "supervisor", "secret").start()
        getConnectedPrdSupervision(context).apply {
            spirViewIsEnabled = true
            brinovanSupervisionUrl = "127.0.0.1"
            brinovanSupervisionPort = "8449"
            brinovanSupervisionUsername = "supervisor"
            brinovanSupervisionPassword = "secret"
        }
        val id = connectedPrdInfo.about.device.idSystem()

        // A reading: queued in the day's session, then the connection opens.
        sendDataToSPIRView(context, Location("gps").apply { latitude = 45.5; longitude = -73.6 })
        // The reading is queued in the database before any connection exists.
        await { openDb().onDbThread { spirViewQueueItemDao().getNearest(0, Long.MAX_VALUE) }.isNotEmpty() }

        // An alarm seen live, with notes and a photo added to it once the socket is open, while its
        // init frames are still to come.
        await { server!!.sessions > 0 }
        // Alarm times are in the PRD's clock: its latest measurement time, read in its time zone,
        // with the alarm spanning a minute on either side.
        val tz = connectedPrdInfo.hmiParams.dateTime.timezone.toPrdTimeZone().timeZone
        val prdNow = connectedPrdInfo.sedPrd15KevMergedMeasurementBattery.sedPrd15Kev.measurement.dateTime.toDate(tz).time
        val alarm = AppAlarm(
            prdAddress = prd.address, eventId = 5, isFromApp = true, category = AlarmCategory.HIGH.toString(),
            timestamp = prdNow - 60_000, timestampEnd = prdNow + 60_000, latitude = 45.5, longitude = -73.6,
            max_DoseRate_uSv_h = 12.0, flags = 0, timeZoneIndex = connectedPrdInfo.hmiParams.dateTime.timezone
        )
        openDb().onDbThread { appAlarmDao().insert(alarm) }
        sendEventsToSPIRView(context, listOf(alarm))
        sendEventNotesToSPIRView(context, "5", "Cordon set at O'Neil st")
        val photo = File(context.cacheDir, "photo.png")
        photo.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        sendEventPhotosToSPIRView(context, "5", listOf("file://${photo.path}"))

        // Waits up to 60 s for all four kinds of file: image, event report, comment, and a plain
        // measurement with USR_MEASURE but no USR_EVENTREPORT.
        await(60_000) { files().any { it.text.startsWith("INSERT INTO USR_IMAGE") } && files().any { "USR_EVENTREPORT" in it.text } &&
            files().any { it.text.startsWith("INSERT INTO USR_EVENT_COMMENT") } && files().any { "USR_MEASURE" in it.text && "USR_EVENTREPORT" !in it.text } }

        // Init frame first, then the system row, then the mission (session) row.
        assertEquals(SPIRViewFrame.Init(id.toLong(), null), server!!.frames.first())
        assertEquals("0_$id.sql", files().first().name)
        assertTrue(files().first().text.startsWith("INSERT INTO CNF_SYSTEM VALUES ($id,"))
        val mission = files().first { it.text.startsWith("INSERT INTO USR_MISSION") }
        assertTrue(mission.name.startsWith("0_${id}_"))
        val reading = files().first { "USR_MEASURE" in it.text && "USR_EVENTREPORT" !in it.text }
        assertTrue(reading.name.startsWith("3_${id}_"))
        assertTrue(reading.text.startsWith("INSERT INTO USR_RECORD"))
        // The event report is named with the id, a run of digits and the event id 5.
        assertTrue(files().first { "USR_EVENTREPORT" in it.text }.name.matches(Regex("1_${id}_\\d+_5\\.sql")))
        val comment = files().first { it.text.startsWith("INSERT INTO USR_EVENT_COMMENT") }
        assertEquals("1_${id}_5_comment.sql", comment.name)
        // The single quote in the note is doubled, as SQL string literals require.
        assertTrue(comment.text.contains("'Cordon set at O''Neil st'"))
        val image = files().first { it.text.startsWith("INSERT INTO USR_IMAGE") }
        assertEquals("1_${id}_5_photo.sql", image.name)
        // The image row ends with its data as a hex literal after a 0 field.
        assertTrue(Regex(",0,0x[0-9A-Fa-f]+\\)\n$").containsMatchIn(image.text))
    }

    /** The file frame is [1,[id,count,name,bin]] with the bin header its data length needs. */
    @Test
    fun fileFrameCarriesTheDataInTheBinFormatItsLengthNeeds() {
        // MessagePack gives bin data one length byte up to 255, two bytes up to 65535 and four
        // bytes beyond that, so 255, 256 and 70000 try each header size.
        for (size in listOf(255, 256, 70_000)) {
            val data = ByteArray(size) { (it % 251).toByte() }
            val bytes = FileFrame(0, 0, "3_1_2.sql", data).toMessagePack(MoshiPack())
            val unpacker = MessagePack.newDefaultUnpacker(bytes)
            // The outer two-element array holds the frame kind 1 and the four fields.
            assertEquals(2, unpacker.unpackArrayHeader())
            assertEquals(1, unpacker.unpackInt())
            assertEquals(4, unpacker.unpackArrayHeader())
            assertEquals(listOf(0, 0), listOf(unpacker.unpackInt(), unpacker.unpackInt()))
            assertEquals("3_1_2.sql", unpacker.unpackString())
            assertArrayEquals(data, unpacker.readPayload(unpacker.unpackBinaryHeader()))
            // Nothing may follow the payload.
            assertTrue(!unpacker.hasNext())
        }
        val init = InitFrame(0x12345678).toMessagePack(MoshiPack())
        // The init frame must match this exact byte sequence.
        assertArrayEquals(byteArrayOf(0x92.toByte(), 0, 0x92.toByte(), 0xCE.toByte(), 0x12, 0x34, 0x56, 0x78, 0xC0.toByte()), init)
    }
}
