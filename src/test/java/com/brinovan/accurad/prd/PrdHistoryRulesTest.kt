/*
 * Calls the helpers behind the alarm and dose history screens directly with fixed inputs, without
 * building any screen. Export file names, the alarm display items built from an event list, the
 * chart's x-axis range and week labels, and the N42 inspection date are each checked against
 * expected text. Dates are parsed with SimpleDateFormat in the default zone. The one test that
 * changes that zone puts it back in a finally block.
 */
package com.brinovan.accurad.prd

import com.brinovan.accurad.R
import com.brinovan.accurad.models.toXmlString
import com.brinovan.accurad.raiden.PrdTestHost.context
import com.brinovan.accurad.raiden.models.datatransferobject.EventDescriptionLite
import com.brinovan.accurad.raiden.models.datatransferobject.N42ReportHeaderData
import com.brinovan.accurad.raiden.models.datatransferobject.PrdDate
import com.brinovan.accurad.raphael.models.AlarmHistoryCategory
import com.brinovan.accurad.raphael.prd.DoseDate
import com.brinovan.accurad.raphael.prd.DoseHistoryXValueComputation
import com.brinovan.accurad.raphael.prd.DoseHistoryXValueComputation.AxisInterval
import java.text.SimpleDateFormat
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the alarm and dose history screens rest on: export names, which events list, chart ranges. */
@RunWith(RobolectricTestRunner::class)
class PrdHistoryRulesTest {
    /**
     * Matches the date-and-time part of a name only by its digit shape, yyyy-MM-dd_HH-mm-ss, not
     * by its value.
     */
    private val stamp = "\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}"

    @Test
    fun exportFileNamesCarryNameSerialAndIdRange() {
        // The space in the PRD name becomes a hyphen, and ids 12 to 40 give From12To40.
        assertTrue(generateN42FileNameWith(3, 12u, 40u, "123", "My PRD", "P")
            .matches(Regex("My-PRD_123_P-From12To40_$stamp\\.n42")))
        // Equal first and last ids give a single id, 12, instead of a range.
        assertTrue(generateN42FileNameWith(1, 12u, 12u, "123", "My PRD", "P").matches(Regex("My-PRD_123_P-12_$stamp\\.n42")))
        assertTrue(generateCsvFileNameWith(0, serialNumber = "123", prdName = "PRD", prefix = "D")
            .matches(Regex("PRD_123_D-$stamp\\.csv")))
    }

    @Test
    fun alarmHistoryListsOnlyAlarmEventsOnAlternatingBackgrounds() {
        // Types 0, 1, 6, 4 and 5 get ids 1 to 5 in that order, so each id marks its event's place
        // in the input.
        val events = listOf(0, 1, 6, 4, 5).mapIndexed { i, type -> EventDescriptionLite(type = type, id = i + 1) }
        val items = events.toAlarmHistoryDisplayItems(N42ReportHeaderData(), context)
        // Only types 1, 4 and 5 are listed; types 0 and 6 are dropped.
        assertEquals(listOf("2", "4", "5"), items.map { it.id })
        assertEquals(listOf(R.string.n42_low_alarm, R.string.n42_dose_alarm, R.string.n42_dose_danger).map(context::getString),
            items.map { it.typeText })
        assertEquals(listOf(AlarmHistoryCategory.DOSE_RATE, AlarmHistoryCategory.DOSE, AlarmHistoryCategory.DOSE), items.map { it.category })
        // Backgrounds alternate by position among the listed items, not by the event's place in
        // the input.
        assertEquals(listOf(R.drawable.alarm_history_card_content_view_background_1, R.drawable.alarm_history_card_content_view_background_2,
            R.drawable.alarm_history_card_content_view_background_1), items.map { it.backgroundResource })
        assertEquals(context.getString(R.string.background), 0.toEventTypeText(context))
    }

    @Test
    fun chartRangeRoundsOutToTheIntervalAroundTheDoses() {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // Each dose's start and end are the same instant, and the returned pair is the axis's
        // first mark and that mark plus the distance.
        fun range(interval: AxisInterval, vararg ends: String) = DoseHistoryXValueComputation()
            .updateUsing(ends.map { DoseDate(format.parse(it), format.parse(it)) }, interval)
            .let { format.format(it.minTime()) to format.format(it.minTime() + it.distance()) }

        // 12:37:20 rounds down to the 12:35 mark, and 12:41:10 rounds up to 12:45.
        assertEquals("2024-03-05 12:35:00" to "2024-03-05 12:45:00",
            range(AxisInterval.FIVE_MINUTE, "2024-03-05 12:37:20", "2024-03-05 12:41:10"))
        // A first dose already on a mark steps back a whole interval.
        assertEquals("2024-03-05 12:30:00" to "2024-03-05 12:40:00",
            range(AxisInterval.FIVE_MINUTE, "2024-03-05 12:35:00", "2024-03-05 12:36:00"))
        // Around 14:10 and 16:59, the three-hour marks fall at 12:00 and 18:00.
        assertEquals("2024-03-05 12:00:00" to "2024-03-05 18:00:00",
            range(AxisInterval.THREE_HOUR, "2024-03-05 14:10:00", "2024-03-05 16:59:00"))
    }

    @Test
    fun weeklyLabelNamesTheYearItsWeekBelongsTo() {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val first = format.parse("2025-12-29 10:00:00")
        val day = format.parse("2025-12-30 12:00:00")
        // The axis is built with DAILY, but the label is asked for with WEEKLY, at the fraction
        // that places it on 30 Dec.
        val axis = DoseHistoryXValueComputation().weekText("W")
            .updateUsing(listOf(DoseDate(first, first), DoseDate(day, day)), AxisInterval.DAILY)
        // In the default en-US week rules, 28 Dec 2025 to 3 Jan 2026 is week 1 of 2026.
        assertEquals("W01-2026", axis.formatAxisLabelText((day.time - axis.minTime()).toFloat() / axis.distance(), AxisInterval.WEEKLY))
    }

    @Test
    fun inspectionDateIsTheCalibrationDayAtUtcMidnight() {
        val zone = TimeZone.getDefault()
        // The default zone is JVM-wide, so it is saved above and restored in finally for the tests
        // that follow.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        try {
            // 1 May 2024 is written as midnight UTC even though New York is four hours behind UTC
            // in May.
            val xml = N42ReportHeaderData(inspectionDate = PrdDate(day = 1, month = 5, year = 2024).toDate()).toXmlString()
            assertTrue(xml, xml.contains("<InspectionDateTime>2024-05-01T00:00:00Z</InspectionDateTime>"))
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
