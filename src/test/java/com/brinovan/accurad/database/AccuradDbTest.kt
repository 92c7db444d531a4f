/*
 * Tests the database helpers that the service and the screens use: alarms and dose rates written
 * and read back, deletion by age and then of everything, share history, and the SPIRView send
 * queue. Each test opens the database after startApp. Its asynchronous helpers report through
 * callbacks that have run once settle returns, while onDbThread runs a block on the database
 * thread and returns that block's result. Every row uses one PRD address, so the range queries by
 * address find all of them.
 */
package com.brinovan.accurad.database

import androidx.sqlite.db.SimpleSQLiteQuery
import com.brinovan.accurad.database.entities.AppAlarm
import com.brinovan.accurad.database.entities.AppAlarmPhoto
import com.brinovan.accurad.database.entities.DoseRate
import com.brinovan.accurad.database.entities.SPIRViewQueueItem
import com.brinovan.accurad.models.Alarm
import com.brinovan.accurad.models.ShareHistory
import com.brinovan.accurad.raphael.models.AlarmCategory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccuradDbTest {
    /**
     * One address for every row, so the per-address queries see each row a test writes.
     */
    private val address = "AA:BB:CC:DD:EE:FF"
    /**
     * Taken once per test instance; all the timestamps and query windows count from it.
     */
    private val now = System.currentTimeMillis()
    /**
     * One day in milliseconds, 86,400,000.
     */
    private val day = 24 * 3600 * 1000L

    @Before fun setUp() = startApp()

    /**
     * startApp also runs after each test, as it does before.
     */
    @After fun tearDown() = startApp()

    /**
     * Each alarm ends two seconds after it starts.
     */
    private fun alarm(eventId: Int, start: Long, category: AlarmCategory = AlarmCategory.HIGH) = AppAlarm(
        prdAddress = address, eventId = eventId, prdName = "PRD1", isFromApp = true, category = category.toString(),
        doseValue = 12.5, timestamp = start, timestampEnd = start + 2000, latitude = 1.5, longitude = 2.5,
        flags = 0, timeZoneIndex = 0)

    /**
     * A single reading, so its start and end are the same instant.
     */
    private fun doseRate(eventId: Int, start: Long, value: Double) = DoseRate(
        prdAddress = address, eventId = eventId, groupId = "dr_1", doseValue_uSv_h = value,
        timestampStart = start, timestampEnd = start, latitude = 1.5, longitude = 2.5)

    @Test
    fun alarmAndDoseRateSavedByTheServiceAreReadBackByTheEventsScreen() {
        val db = openDb()
        var stored = 0
        db.insertAppAlarm(alarm(7, now - 60_000)) { stored++ }
        db.insertDoseRate(doseRate(7, now - 60_000, 12.5)) { stored++ }
        db.insertDoseRate(doseRate(0, now - 600_000, 0.2)) { stored++ }
        // After settle the three insert callbacks have run, so stored is 3.
        db.settle()
        assertEquals(3, stored)

        var groups: List<List<Alarm>> = emptyList()
        // The window is the last day, so it holds the alarm from one minute ago and the reading
        // from ten minutes ago.
        db.getAllAppAlarmGroupsWithinPeriod(address, now - day, now) { groups = it }
        var chart: List<Alarm> = emptyList()
        // 60,000 ms asks for the readings in one-minute buckets.
        db.getDoseRatesForRange(address, now - day, now, 60_000) { _, alarms -> chart = alarms }
        db.settle()

        val read = groups.single().single()
        assertEquals("7", read.eventId)
        assertEquals(AlarmCategory.HIGH, read.category)
        assertEquals(12.5, read.doseValue, 0.0)
        // Per minute: the highest reading, and the first one tied to an event; latest first.
        assertEquals(listOf(12.5, 12.5, 0.2), chart.map { it.doseValue })
        // The read alarm's id is a Long and the entity's an Int, so both are compared as Int.
        assertEquals(read.id.toInt(), db.getAppAlarmWithEventId("7")!!.id)
        // An event id that is not a number gives null rather than an exception.
        assertNull(db.getAppAlarmWithEventId("not a number"))
    }

    @Test
    fun manageAppDataDeletesRowsOlderThanTheAgeThenEverything() {
        val db = openDb()
        // Event 1's rows are 40 days old and event 2's one day old, on both sides of the 30-day
        // limit used below.
        db.insertAppAlarm(alarm(1, now - 40 * day)) {}
        db.insertAppAlarm(alarm(2, now - day)) {}
        db.insertDoseRate(doseRate(1, now - 40 * day, 1.0)) {}
        db.insertDoseRate(doseRate(2, now - day, 1.0)) {}
        db.savePhotoForAlarm(1, now - 40 * day, listOf("old.jpg"))
        // The same path is saved twice for alarm 2.
        db.savePhotoForAlarm(2, now - day, listOf("new.jpg", "new.jpg"))
        db.settle()

        // The sequence the manage-app-data screen runs for "older than 30 days", then for "all".
        val ageLimit = now - 30 * day
        val left = db.onDbThread {
            doseRateDao().deleteAllThatAreOlderThan(ageLimit)
            appAlarmDao().deleteAllThatAreOlderThan(ageLimit)
            appGradientMapLocationDao().deleteAllThatAreOlderThan(ageLimit)
            appAlarmPhotoDao().deleteAllThatAreOlderThan(ageLimit)
            appAlarmSharePhotoDao().deleteAllThatAreOlderThan(ageLimit)
            spirViewQueueItemDao().deleteAllThatAreOlderThan(ageLimit)
            // The raw executor also runs the VACUUM and the WAL checkpoint that the screen issues
            // after deleting.
            rawExecutorDao().performRawQuery(SimpleSQLiteQuery("VACUUM"))
            rawExecutorDao().performRawQuery(SimpleSQLiteQuery("pragma wal_checkpoint(full)"))
            Triple(appAlarmDao().getAll().map { it.eventId }, doseRateDao().getRange(address, 0, now).size,
                appAlarmPhotoDao().getForAlarm(1) + appAlarmPhotoDao().getForAlarm(2))
        }
        // Only event 2's alarm is under 30 days old, so it is the one left; one dose rate is left
        // as well.
        assertEquals(listOf(2), left.first)
        assertEquals(1, left.second)
        // One path is left, although new.jpg was saved twice for alarm 2.
        assertEquals(listOf("new.jpg"), left.third.map(AppAlarmPhoto::path))

        val afterAll = db.onDbThread {
            doseRateDao().deleteAll()
            appAlarmDao().deleteAll()
            appGradientMapLocationDao().deleteAll()
            appAlarmPhotoDao().deleteAll()
            appAlarmSharePhotoDao().deleteAll()
            spirViewQueueItemDao().clear()
            rawExecutorDao().performRawQuery(SimpleSQLiteQuery("VACUUM"))
            // The three counts are added, so 0 means that all of them are empty.
            appAlarmDao().getAll().size + doseRateDao().getRange(address, 0, now).size + appAlarmPhotoDao().getForAlarm(2).size
        }
        assertEquals(0, afterAll)
    }

    @Test
    fun sharesListRecipientsByKindAndMarkTheAlarmSent() {
        val db = openDb()
        db.insertAppAlarm(alarm(3, now - 5000)) {}
        db.settle()
        val alarmId = db.getAppAlarmWithEventId("3")!!.id!!
        // The recipients are given as one mixed list; the history reads them back as separate
        // email and phone lists.
        db.saveAlarmShare(alarmId, now - 5000, listOf("a@example.com", "+15550100"), listOf("p.jpg"), "note")
        db.settle()

        var history: List<ShareHistory> = emptyList()
        db.getAlarmShareHistory(alarmId) { history = it }
        db.settle()
        val share = history.single()
        assertEquals(listOf("a@example.com"), share.emailAddresses)
        assertEquals(listOf("+15550100"), share.phoneNumbers)
        assertEquals(listOf("p.jpg"), share.photos)
        assertEquals("note", share.notes)
        // Saving a share also marks the alarm as sent.
        assertTrue(db.getAppAlarmWithEventId("3")!!.isSent)
    }

    @Test
    fun spirViewQueueHandsOutOnlyRowsStillToSend() {
        val db = openDb()
        val sent = db.onDbThread {
            val dao = spirViewQueueItemDao()
            // Two rows waiting to be sent, with timestamps 10 and 20.
            dao.insert(SPIRViewQueueItem(index = 1, fileName = "3_1.sql", value = "a", timestamp = 10, shouldSend = true))
            dao.insert(SPIRViewQueueItem(index = 2, fileName = "3_2.sql", value = "b", timestamp = 20, shouldSend = true))
            // The drain loop: send the row getLast gives, mark it sent, ask again.
            val order = mutableListOf<String>()
            // getLast gives the rows still to send, and each pass takes the first of them.
            var item = dao.getLast().firstOrNull()
            while (item != null) {
                order += item.fileName
                item.shouldSend = false
                // Updating a row with shouldSend false takes it out of what getLast returns, so
                // the loop ends once both are sent.
                dao.update(item)
                item = dao.getLast().firstOrNull()
            }
            // clearSent(15) removes the sent row at 10 and keeps the one at 20, so only 3_2.sql is
            // left.
            dao.clearSent(15)
            order to dao.getSentFromTime(0).map { it.fileName }
        }
        // The row at 20 is handed out before the row at 10.
        assertEquals(listOf("3_2.sql", "3_1.sql"), sent.first)
        assertEquals(listOf("3_2.sql"), sent.second)
    }
}
