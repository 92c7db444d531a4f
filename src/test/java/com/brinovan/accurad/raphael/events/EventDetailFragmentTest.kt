/*
 * Drives EventDetailFragment and ShareHistoryFragment inside a Robolectric activity. The tests
 * check that display items reach the views of nested child fragments and that taps come back
 * through the fluent callback setters. Work is posted to the main looper, so after each change the
 * test advances it with idle, sometimes past a fixed delay, before reading views. Child fragments
 * are found by container id through the child helper, which needs their views to exist already.
 */
package com.brinovan.accurad.raphael.events

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.AlarmDetailDisplayItem
import com.brinovan.accurad.raphael.models.EventDetailTopMostHeaderDisplayItem
import com.brinovan.accurad.raphael.models.ShareHistoryCellDisplayItem
import com.brinovan.accurad.raphael.models.ShareHistoryHeaderViewDisplayItem
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EventDetailFragmentTest {
    /**
     * idleFor moves the looper clock forward by millis and runs every task due by then. With 0 it
     * runs only what is already due.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun detailShowsPinPhotosNotesAndHistoryAndHandsOnItsActions() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val removed = mutableListOf<String>()
        val nativeShares = mutableListOf<Pair<List<String>, String>>()
        var notesToCreate = 0
        // The header content and all three callbacks are set before the fragment is added, so they
        // are in place when its children are built.
        val detail = EventDetailFragment.newInstance()
            .topMostHeaderDisplay(EventDetailTopMostHeaderDisplayItem(alarm = AlarmDetailDisplayItem(
                id = "7", timeText = "Alarm at 10:00", latitude = 45.5, longitude = -73.6, prdNameText = "PRD: A1")))
            .onRemovedPhoto { removed.add(it.second) }
            .onWillNativeShare { nativeShares.add(it.second to it.third) }
            .onWillCreateNotes { notesToCreate++ }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, detail).commitNow()
        // Moves the clock 600 ms ahead before the history is passed in, so work posted with
        // shorter delays during attach has already run.
        idle(600)
        detail.shareHistoryDisplayItems(listOf(
            ShareHistoryHeaderViewDisplayItem("header", "Share history", "Date", "Recipient"),
            ShareHistoryCellDisplayItem("1", "Jan 02, 2025", "ops@example.com", hasPlaneIcon = true)))
        idle()

        val header = detail.childFragmentManager.findFragmentById(R.id.eventDetailTopMostHeaderContainer)!!
        val alarmView = header.child(R.id.eventDetailTopMostHeaderAlarmDetailFragment)
        assertEquals("Alarm at 10:00", alarmView.findViewById<TextView>(R.id.alarmDetailTimeTextView).text.toString())
        var map: GoogleMap? = null
        // The map is handed over through a posted callback, so map stays null until the next idle.
        alarmView.findViewById<MapView>(R.id.alarmDetailMapView).getMapAsync { map = it }
        idle()
        assertEquals(45.5, map!!.markers.single().position.latitude, 0.0)
        val history = detail.requireView().findViewById<RecyclerView>(R.id.shareHistoryRecyclerView)
        // Only two display items were passed in, yet the adapter is expected to hold three rows,
        // one more than those items.
        assertEquals(3, history.adapter!!.itemCount)

        // This tap must call onWillCreateNotes exactly once, as counted below. The 800 ms idle
        // that follows lets delayed work from the tap run.
        header.requireView().findViewById<View>(R.id.documentationControlsNotesButton).performClick()
        idle(800)
        detail.updatePhotos(listOf("content://media/external/images/media/1", "content://media/external/images/media/2"))
        detail.updateNotes("Door left open")
        idle()
        assertEquals(1, notesToCreate)
        assertEquals("Door left open", header.child(R.id.eventDetailTopMostHeaderShareableNotesFragment)
            .findViewById<TextView>(R.id.shareableNotesContentTextView).text.toString())
        val photos = header.child(R.id.eventDetailTopMostHeaderShareablePhotosFragment)
            .findViewById<RecyclerView>(R.id.shareablePhotosRecyclerView)
        assertEquals(2, photos.adapter!!.itemCount)

        // Removes the first photo. The callback's second value is the photo's URI, which is what
        // removed records.
        photos.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.photoCellRemoveButton).performClick()
        idle(800)
        // Sharing reports the photos left after the removal, together with the notes text, so only
        // photo 2 remains in the shared list.
        header.requireView().findViewById<View>(R.id.shareControlsNativeSharingButton).performClick()
        idle()
        assertEquals(listOf("content://media/external/images/media/1"), removed)
        assertEquals(listOf(listOf("content://media/external/images/media/2") to "Door left open"), nativeShares)
    }

    @Test
    fun historyGivenWhilePausedIsShownOnResume() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val detail = EventDetailFragment.newInstance()
            .topMostHeaderDisplay(EventDetailTopMostHeaderDisplayItem(alarm = AlarmDetailDisplayItem(
                id = "7", timeText = "Alarm at 10:00", latitude = 45.5, longitude = -73.6, prdNameText = "PRD: A1")))
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, detail).commitNow()
        idle(600)
        // The history is given while the activity is paused, and must still show after resume as
        // the same three rows as in the first test.
        controller.pause()
        detail.shareHistoryDisplayItems(listOf(
            ShareHistoryHeaderViewDisplayItem("header", "Share history", "Date", "Recipient"),
            ShareHistoryCellDisplayItem("1", "Jan 02, 2025", "ops@example.com", hasPlaneIcon = true)))
        controller.resume()
        idle()
        val history = detail.requireView().findViewById<RecyclerView>(R.id.shareHistoryRecyclerView)
        assertEquals(3, history.adapter!!.itemCount)
    }

    @Test
    fun pendingTopMostHeaderStaysOneRowAtTheTopAcrossResumes() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The Triple holds the row id, a factory that wraps a blank View in a
        // ShareHistoryViewHolder, and a bind step that does nothing.
        val history = ShareHistoryFragment.newInstance().addTopMostHeader(Triple("top",
            { parent: ViewGroup -> ShareHistoryViewHolder(View(parent.context)) }, { _: ShareHistoryViewHolder -> }))
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, history).commitNow()
        idle()
        history.displayItems(listOf(ShareHistoryCellDisplayItem("1", "Jan 02, 2025", "ops@example.com", hasPlaneIcon = true)))
        // Moving the fragment to STARTED and back to RESUMED pauses and resumes only this
        // fragment. Afterwards the pending "top" row must appear exactly once, at index 0,
        // followed by the single cell.
        activity.supportFragmentManager.beginTransaction().setMaxLifecycle(history, Lifecycle.State.STARTED).commitNow()
        activity.supportFragmentManager.beginTransaction().setMaxLifecycle(history, Lifecycle.State.RESUMED).commitNow()
        idle()
        val adapter = history.requireView().findViewById<RecyclerView>(R.id.shareHistoryRecyclerView).adapter as CollectionFragmentAdapter<*, *>
        assertEquals(listOf("top", "1"), (0 until adapter.itemCount).map { adapter.itemAt(it)!!.id })
    }

    /**
     * Throws if no child fragment is attached in that container or if its view has not been
     * created yet.
     */
    private fun Fragment.child(id: Int): View = childFragmentManager.findFragmentById(id)!!.requireView()
}
