/*
 * Drives EventsFragment through its fluent setters. It configures two time-scale segments, two
 * chart entries and two alarm groups, then taps nested views and checks which ids the callbacks
 * report. The chart and segment control sit two fragment levels below the events fragment, inside
 * the visual selector and its graph. The main looper is idled after each change or tap so that
 * views and callbacks are up to date.
 */
package com.brinovan.accurad.raphael.events

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.ChartDisplayItem
import com.brinovan.accurad.raphael.models.ChartPoint
import com.brinovan.accurad.raphael.models.SegmentControlDisplayItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EventsFragmentTest {
    /**
     * Runs every task already due on the main looper without moving its clock forward.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Builds a group with one cell per alarm id, all sharing the same type, time and value texts.
     */
    private fun group(id: String, vararg alarmIds: String) = AlarmListCellGroup(
        groupId = id, durationText = "3 min", dateText = "Jan 02, 2025", prdText = "PRD: A1",
        items = alarmIds.map { AlarmListCellItem(it, typeText = "High alarm", timeText = "10:00", valueText = "2.5") })

    @Test
    fun groupsChartAndTimeScaleShowAndAnswerTaps() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = EventsFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        val segments = mutableListOf<String>()
        val details = mutableListOf<String>()
        val selectedGroups = mutableListOf<String>()
        fragment.onSelectSegment { segments.add(it.second) }
            .onWillShowDetail { details.add(it.second) }
            .onAlarmGroupSelected { selectedGroups.add(it.second) }
            .alarmsGraphSegmentDisplayItems(listOf(
                SegmentControlDisplayItem("five.minute.segment.id", "5 MIN"),
                SegmentControlDisplayItem("thirty.minute.segment.id", "30 MIN")))
            .alarmsGraphDisplayItems(listOf(
                ChartDisplayItem("1", xTitleText = "10:00", xValue = 1.0, points = mutableListOf(ChartPoint(4.0, 20.0, lineGroupId = "g1"))),
                ChartDisplayItem("2", xTitleText = "10:05", xValue = 2.0)))
            .insertAlarmGroup(group("g1", "7"))
            .insertAlarmGroup(group("g2", "8", "9"))
        idle()

        val graph = fragment.childFragmentManager.findFragmentById(R.id.eventsAlarmsVisualSelectorFragment)!!
            .childFragmentManager.findFragmentById(R.id.alarmsVisualSelectorGraphFragment)!!
        val chart = graph.childFragmentManager.findFragmentById(R.id.alarmsGraphChartFragment) as ChartFragment
        // Both chart entries become rows, including the one that has no points.
        assertEquals(2, chart.collectionView()!!.adapter!!.itemCount)
        val segmentList = (graph.childFragmentManager.findFragmentById(R.id.alarmsGraphSegmentControlFragment) as SegmentControlFragment)
            .collectionView()!!
        // getChildAt counts only laid-out cells, so index 1 is the second segment.
        assertEquals("30 MIN", segmentList.getChildAt(1).findViewById<TextView>(R.id.segmentControllCellTitleTextView).text.toString())
        segmentList.getChildAt(1).performClick()
        idle()
        // The click reports the segment's id, not its "30 MIN" title.
        assertEquals(listOf("thirty.minute.segment.id"), segments)

        val list = (fragment.childFragmentManager.findFragmentById(R.id.eventsAlarmListFragment) as GroupedAlarmListFragment)
            .collectionView()!!
        assertEquals(2, list.adapter!!.itemCount)
        // Tapping the time panel of row 1 selects the second group, g2.
        list.row(1).findViewById<View>(R.id.alarmGroupTimePanel).performClick()
        idle()
        assertEquals(listOf("g2"), selectedGroups)

        // A one-alarm group opens its alarm; a two-alarm group opens up first, then its alarms open.
        list.row(0).alarmCard(0).performClick()
        // Because g2 has two alarms, this first tap only opens it up, so alarm 8 is never
        // reported. After the idle, card 1 reports alarm 9.
        list.row(1).alarmCard(0).performClick()
        idle()
        list.row(1).alarmCard(1).performClick()
        idle()
        assertEquals(listOf("7", "9"), details)
    }

    /**
     * Scrolls and idles so the row gets laid out. findViewHolderForAdapterPosition returns null
     * for rows that are not laid out, which would make the !! throw.
     */
    private fun RecyclerView.row(position: Int): View {
        scrollToPosition(position)
        idle()
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Alarm cards are found by tag under the right panel. Index 1, for example, looks for
     * "tagAlarmItemDetail_1".
     */
    private fun View.alarmCard(index: Int): View =
        findViewById<View>(R.id.alarmGroupRightPanel).findViewWithTag("tagAlarmItemDetail_$index")
}
