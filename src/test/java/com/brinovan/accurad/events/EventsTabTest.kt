package com.brinovan.accurad.events

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.provider.MediaStore.Images.Media.BUCKET_DISPLAY_NAME
import android.provider.MediaStore.Images.Media.DATE_ADDED
import android.provider.MediaStore.Images.Media.VOLUME_NAME
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.brinovan.accurad.MainActivity
import com.brinovan.accurad.database.AccuradDb
import com.brinovan.accurad.database.entities.AppAlarm
import com.brinovan.accurad.database.entities.DoseRate
import com.brinovan.accurad.database.openDb
import com.brinovan.accurad.database.settle
import com.brinovan.accurad.database.startApp
import com.brinovan.accurad.models.Alarm
import com.brinovan.accurad.models.createAlarmGroupsFrom
import com.brinovan.accurad.models.formatDateTextWith
import com.brinovan.accurad.models.getConnectedPrdDisplayItem
import com.brinovan.accurad.models.setSelectedPrd
import com.brinovan.accurad.raiden.PrdTestHost
import com.brinovan.accurad.raiden.bluetooth.coroutine.updateRadResponderUsability
import com.brinovan.accurad.raiden.models.PrdPeripheral
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.events.ChartFragment
import com.brinovan.accurad.raphael.events.EventDetailFragment
import com.brinovan.accurad.raphael.events.EventsFragment
import com.brinovan.accurad.raphael.events.GroupedAlarmListFragment
import com.brinovan.accurad.raphael.events.NotesCreatorFragment
import com.brinovan.accurad.raphael.events.PhotosSelectorFragment
import com.brinovan.accurad.raphael.events.SegmentControlFragment
import com.brinovan.accurad.raphael.models.AlarmCategory
import com.brinovan.accurad.raphael.models.ChartDisplayItem
import com.brinovan.accurad.raphael.settings.MultipleSelectorPromptFragment
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.brinovan.accurad.raphael.shared.DatePickerFragment
import com.brinovan.accurad.services.PrdDataService
import com.brinovan.accurad.services.setReachbackSenderEmail
import com.brinovan.accurad.services.setReachbackSenderName
import com.brinovan.accurad.settings.tapAsUser
import com.brinovan.accurad.shared.NavigationChildItem
import com.brinovan.accurad.shared.NavigationControllerFragment
import com.brinovan.accurad.shared.TabBarFragment
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import java.util.Calendar
import kotlin.jvm.internal.Ref
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.PrdStandIn
import standin.SendGridStandIn

/** The Events tab as the tab pager makes it, inside its navigation controller, over the database. */
@RunWith(RobolectricTestRunner::class)
class EventsTabTest {
    private val context = RuntimeEnvironment.getApplication()
    private val address = "00:1A:2B:3C:4D:5E"
    /**
     * Captured once per test instance, so the seeded rows, the chart range and the expected date
     * text all refer to the same instant.
     */
    private val now = System.currentTimeMillis()
    private lateinit var db: AccuradDb
    /**
     * Created with the test, but attached to an activity only by shownTab or by a test that adds
     * it itself.
     */
    private val controller = NavigationControllerFragment.newInstance()
    /**
     * Lazy, so tests that build MainActivity never create this second activity.
     */
    private val activity by lazy { Robolectric.buildActivity(AppCompatActivity::class.java).setup().get() }

    @Before fun setUp() {
        // FileProvider keeps the folders of its first caller, and each test has folders of its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // startApp closes any database left open and clears the shared preferences, so openDb
        // below builds a fresh instance.
        startApp()
        db = openDb()
        setSelectedPrd(context, PrdPeripheral(address, "1A2B3C_PRD"))
        // The trailing empty lambda is the completion callback, ignored here; the insert is only
        // queued on the DB thread and becomes visible after the settle below.
        db.insertAppAlarm(AppAlarm(prdAddress = address, eventId = 7, groupId = "g1", prdName = "1A2B3C_PRD", isFromApp = true,
            category = AlarmCategory.HIGH.toString(), doseValue = 3.0, timestamp = now - 120_000, timestampEnd = now - 118_000,
            latitude = 45.5, longitude = -73.6, flags = 0, timeZoneIndex = 0)) {}
        // The first reading, at now - 119 000, falls inside the alarm's span of now - 120 000 to
        // now - 118 000, and its 3.0 is above 1, so it gets eventId 7. The second, 0.2 at now - 60
        // 000, gets eventId 0, giving a background point outside the alarm.
        listOf(now - 119_000 to 3.0, now - 60_000 to 0.2).forEach { (at, value) ->
            db.insertDoseRate(DoseRate(prdAddress = address, eventId = if (value > 1) 7 else 0, groupId = "dr_1", doseValue_uSv_h = value,
                timestampStart = at, timestampEnd = at, latitude = 45.5, longitude = -73.6)) {}
        }
        db.settle()
    }

    /**
     * Only set by tests that build MainActivity, so tearDown can pause, stop and destroy it before
     * startApp closes the database under it.
     */
    private var mainActivity: ActivityController<MainActivity>? = null

    @After fun tearDown() {
        mainActivity?.pause()?.stop()?.destroy()
        startApp()
    }

    /**
     * Advances the main looper's clock by millis and runs whatever falls due; with 0 it runs only
     * what is already due.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Three rounds because work on one side posts more to the other. Each round drains the DB
     * scope and main looper twice, then lets 100 ms of delayed main-thread work run.
     */
    private fun settle() = repeat(3) { db.settle(); idle(100) }

    private fun shownTab(): EventsFragment {
        // commitNow attaches the controller synchronously, so it has a view before root pushes the
        // tab into it.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, controller).commitNow()
        val events = createEventsFragment()
        controller.root(NavigationChildItem(events, "Events"))
        settle()
        return events
    }

    /**
     * collectionView is non-null only once the list fragment's view exists, which shownTab's
     * settle ensures.
     */
    private fun EventsFragment.groups() = (childFragmentManager.findFragmentById(R.id.eventsAlarmListFragment) as GroupedAlarmListFragment).collectionView()!!

    /**
     * The graph sits two levels down: the visual selector fragment, then its graph child, which
     * holds the chart and the scale segments.
     */
    private fun EventsFragment.graph() = childFragmentManager.findFragmentById(R.id.eventsAlarmsVisualSelectorFragment)!!
        .childFragmentManager.findFragmentById(R.id.alarmsVisualSelectorGraphFragment)!!

    /**
     * Taps the detail control tagged "tagAlarmItemDetail_0" on the first group's row. The 800 ms
     * idle between settles lets the navigation push finish, and single() fails if no detail, or
     * more than one, ends up added.
     */
    private fun openDetail(events: EventsFragment): EventDetailFragment {
        val row = events.groups().findViewHolderForAdapterPosition(0)!!.itemView
        row.findViewById<View>(R.id.alarmGroupRightPanel).findViewWithTag<View>("tagAlarmItemDetail_0").performClick()
        settle(); idle(800); settle()
        return events.requireActivity().shown<EventDetailFragment>().single()
    }

    /**
     * Depth-first walk of every fragment manager below the given list; it includes fragments that
     * are no longer added, which shown filters out.
     */
    private fun all(list: List<Fragment>): List<Fragment> = list.flatMap { listOf(it) + all(it.childFragmentManager.fragments) }

    private inline fun <reified T : Fragment> FragmentActivity.shown(): List<T> =
        all(supportFragmentManager.fragments).filterIsInstance<T>().filter { it.isAdded }

    private fun EventDetailFragment.header(): Fragment = childFragmentManager.findFragmentById(R.id.eventDetailTopMostHeaderContainer)!!

    private fun Fragment.child(id: Int): View = childFragmentManager.findFragmentById(id)!!.requireView()

    @Test
    @Config(qualifiers = "w360dp-h720dp") // a phone's screen, where the time scale shows above the list
    fun showsTheDaysChartAndGroupedAlarmsWithDateAndTimeScale() {
        val events = shownTab()
        val chart = events.graph().childFragmentManager.findFragmentById(R.id.alarmsGraphChartFragment) as ChartFragment
        // One group, since only g1 was seeded; the chart has at least one item from the seeded
        // dose rates.
        assertEquals(1, events.groups().adapter!!.itemCount)
        assertTrue(chart.collectionView()!!.adapter!!.itemCount > 0)
        // The date label starts at the day of now.
        assertEquals(formatDateTextWith(now), events.requireView().findViewById<TextView>(R.id.eventsDateSelectorText).text.toString())

        val scales = (events.graph().childFragmentManager.findFragmentById(R.id.alarmsGraphSegmentControlFragment) as SegmentControlFragment).collectionView()!!
        // Tapping segment 1 selects the thirty-minute scale; the list still shows the one group,
        // because the scale changes the chart and not the day's alarms.
        scales.getChildAt(1).tapAsUser()
        settle()
        assertEquals("thirty.minute.segment.id", selectedSegmentId)
        assertEquals(1, events.groups().adapter!!.itemCount)
        // The 5-minute scale chosen again draws its line from the kept chart items.
        scales.getChildAt(0).tapAsUser()
        settle()
        val items = chart.collectionView()!!.adapter as CollectionFragmentAdapter<*, *>
        // At least one kept item still carries points after the scale goes back.
        assertTrue((0 until items.itemCount).any { (items.itemAt(it) as ChartDisplayItem).points.isNotEmpty() })

        // Clicking the date text shows a DatePickerFragment by tag; idle lets its dialog be
        // created.
        events.requireView().findViewById<View>(R.id.eventsDateSelectorText).performClick()
        idle()
        val dialog = (events.childFragmentManager.findFragmentByTag("DatePickerFragment") as DatePickerFragment).dialog as DatePickerDialog
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
        // The picker is set to yesterday and confirmed. Nothing was seeded on that day, so the
        // label follows the new date and the list empties.
        dialog.updateDate(yesterday[Calendar.YEAR], yesterday[Calendar.MONTH], yesterday[Calendar.DAY_OF_MONTH])
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals(formatDateTextWith(yesterday.timeInMillis), events.requireView().findViewById<TextView>(R.id.eventsDateSelectorText).text.toString())
        assertEquals(0, events.groups().adapter!!.itemCount)
    }

    @Test
    fun theAppRebuiltWhileTheDatePickerShowsComesBack() {
        // The deep link opens MainActivity straight onto the Events page, and mainActivity is kept
        // for tearDown.
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("accuradapp://events_page")))
            .also { mainActivity = it }.setup()
        // The 2000 ms idle lets the startup navigation to the Events tab finish before it is
        // looked up.
        settle(); idle(2000); settle()
        main.get().shown<EventsFragment>().single().requireView().findViewById<View>(R.id.eventsDateSelectorText).performClick()
        idle()
        // Recreated while the date picker's dialog is showing; the test passes if the rebuilt
        // activity reaches resumed with its tab bar.
        main.recreate()
        settle()
        assertTrue(main.get().shown<TabBarFragment>().single().isResumed)
    }

    @Test
    fun aTapOnTheGraphSelectsTheGroupOfTheNearestPointBelowTheTopOffset() {
        val events = shownTab()
        // Two alarms at one time on a 100 px line drawn 10 px down: g1's point at y 10, g2's at 20.
        val alarms = listOf(Alarm(id = "1", groupId = "g1", doseValue = 9.0, timestamp = now),
            Alarm(id = "2", groupId = "g2", doseValue = 8.0, timestamp = now))
        // Cleared first, so the assertion passes only if the handler itself sets the group.
        selectedAlarmGroupId = null
        // The tap is an (x, y) pair. x 240 is the middle of the 480 width, which maps to the
        // middle of now - 60 000 to now + 60 000, where both alarms sit. y is the top offset of 10
        // plus g1's point at 10.
        EventsGraphPointTapHandler(Ref.ObjectRef(), Ref.BooleanRef(), Ref.ObjectRef(), events to selectedSegmentId, alarms,
            480, now - 60_000, now + 60_000, 10.0, 100, 10.0)(240f to 10f + 10f)
        assertEquals("g1", selectedAlarmGroupId)
    }

    @Test
    fun aSubSecondAlarmGroupShowsItsDurationInMilliseconds() {
        // The group spans timestampEnd - timestamp = 500 ms, under a second, so the duration is
        // given in milliseconds rather than seconds.
        val group = createAlarmGroupsFrom(listOf(listOf(Alarm(id = "1", groupId = "g", prdName = "1A2B3C_PRD",
            timestamp = now, timestampEnd = now + 500))), context).single()
        assertEquals("500 ms", group.durationText)
    }

    @Test
    fun selectedAlarmOpensItsDetailWhereANoteIsAddedAndEdited() {
        // A share record is stored for alarm id 1 before the detail opens, so the history list has
        // rows to show.
        db.saveAlarmShare(1, now - 120_000, listOf("ops@example.com"), notes = "sent")
        settle()
        val detail = openDetail(shownTab())
        val alarmView = detail.header().child(R.id.eventDetailTopMostHeaderAlarmDetailFragment)
        var map: GoogleMap? = null
        // getMapAsync delivers the map through the main looper, so the idle is what sets map; the
        // single marker sits at the seeded latitude 45.5.
        alarmView.findViewById<MapView>(R.id.alarmDetailMapView).getMapAsync { map = it }
        idle()
        assertEquals(45.5, map!!.markers.single().position.latitude, 0.0)
        assertEquals(3, detail.requireView().findViewById<RecyclerView>(R.id.shareHistoryRecyclerView).adapter!!.itemCount)

        // Finds the newest NotesCreatorFragment among the controller's grandchildren, types the
        // text, and clicks the last Button reading the Save string in view order. It then drains
        // until the creator has closed and the notes are shown.
        fun writeNote(text: String) {
            settle()
            val creator = controller.childFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<NotesCreatorFragment>().last()
            creator.requireView().findViewById<EditText>(R.id.notesCreatorMultilineEditText).setText(text)
            val save = controller.requireView().allViews().filterIsInstance<Button>().last { it.text.toString() == context.getString(com.brinovan.accurad.R.string.save) }
            save.performClick()
            settle(); idle(800); settle()
        }
        // The first note is started from the notes button in the documentation controls.
        detail.header().requireView().findViewById<View>(R.id.documentationControlsNotesButton).performClick()
        writeNote("Door left open")
        val notes = { detail.header().child(R.id.eventDetailTopMostHeaderShareableNotesFragment).findViewById<TextView>(R.id.shareableNotesContentTextView).text.toString() }
        assertEquals("Door left open", notes())

        // The edit control on the shown notes opens the creator again for the existing note.
        detail.header().child(R.id.eventDetailTopMostHeaderShareableNotesFragment).findViewById<View>(R.id.shareableNotesEditControlContainer).performClick()
        writeNote("Door closed at 10:05")
        assertEquals("Door closed at 10:05", notes())
        var stored = emptyList<String>()
        // The store holds only the edited text, so editing replaces the note rather than adding a
        // second one; the callback runs once the DB work settles.
        db.getNotesForAlarm(1) { list -> stored = list.map { it.content } }
        settle()
        assertEquals(listOf("Door closed at 10:05"), stored)
    }

    @Test
    fun detailOfAnAlarmWithANonNumericIdOpens() {
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, controller).commitNow()
        // An id that is not a number; the test only requires that the detail can be built and
        // added without failing.
        val detail = createEventDetailFragment(Alarm(id = "rr-1", prdName = "1A2B3C_PRD", category = AlarmCategory.HIGH, doseValue = 3.0,
            timestamp = now - 120_000, timestampEnd = now - 118_000, latitude = 45.5, longitude = -73.6))
        controller.root(NavigationChildItem(detail, "Detail"))
        settle(); idle(800); settle()
        assertTrue(detail.isAdded)
    }

    /** Hosted as the app runs it: the camera's result comes back to MainActivity, which hands it on. */
    @Test
    fun photosFromTheGalleryAndTheCameraAreAddedAndARemovedOneLeavesTheAlarm() {
        // Granted up front, so the camera cell starts the capture intent directly.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA)
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("accuradapp://events_page")))
            .also { mainActivity = it }.setup().get()
        settle(); idle(2000); settle()
        // The gallery holds one image; the camera's photo is copied into the media store's next entry.
        val galleryImage = main.contentResolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
            ContentValues().apply { put(BUCKET_DISPLAY_NAME, "Camera"); put(DATE_ADDED, 1_735_812_000L); put(VOLUME_NAME, "external_primary") }).toString()
        // The camera's photo is expected at the media store entry after the gallery image, and
        // registerOutputStream collects whatever is written to that uri into copied.
        val cameraImage = "content://media/external/images/media/2"
        val copied = ByteArrayOutputStream()
        shadowOf(main.contentResolver).registerOutputStream(Uri.parse(cameraImage), copied)
        val detail = openDetail(main.shown<EventsFragment>().single())
        fun openSelector(): RecyclerView {
            detail.header().requireView().findViewById<View>(R.id.documentationControlsPhotosButton).performClick()
            val grid = { main.shown<PhotosSelectorFragment>().single().child(R.id.photosSelectorCollectionFragment).findViewById<RecyclerView>(R.id.collectionRecyclerView) }
            // The camera cell, then the gallery's image once the query has answered.
            PrdTestHost.await { idle(100); grid().findViewHolderForAdapterPosition(1)?.itemView?.findViewById<View>(R.id.photoSelectorImageCellImageView) != null }
            return grid()
        }
        // Reads alarm 1's stored photo paths through the DB callback; the result stays null if the
        // callback has not run after the settle.
        val stored = { var paths: List<String>? = null; db.getPhotosForAlarm(1) { photos -> paths = photos.map { it.path } }; settle(); paths }

        // Selects the gallery image, then presses the shown Add button, taking the last match in
        // view order in case hidden screens carry one too.
        openSelector().findViewHolderForAdapterPosition(1)!!.itemView.tapAsUser()
        idle(200)
        main.window.decorView.allViews().filterIsInstance<Button>().last { it.isShown && it.text.toString() == context.getString(com.brinovan.accurad.R.string.add) }.performClick()
        settle(); idle(800); settle()
        assertEquals(listOf(galleryImage), stored())

        openSelector().findViewHolderForAdapterPosition(0)!!.itemView.tapAsUser()
        // Tapping the camera cell starts an image capture for a result, which the shadow activity
        // records instead of launching.
        val capture = shadowOf(main).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // The camera app writes the photo into the file the FileProvider uri names.
        val output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        // The FileProvider uri names a file in the app's external pictures folder by its last path
        // segment, so writing there plays the part of the camera app.
        File(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.lastPathSegment!!).writeBytes(byteArrayOf(1, 2, 3))
        // RESULT_OK is delivered to MainActivity, which hands it to the photo flow; that flow
        // copies the file into the media store uri registered above.
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null)
        settle(); idle(800); settle()
        assertEquals(listOf<Byte>(1, 2, 3), copied.toByteArray().toList())
        // Both photos are now stored for the alarm, in either order.
        assertEquals(setOf(cameraImage, galleryImage), stored()!!.toSet())

        val strip = detail.header().child(R.id.eventDetailTopMostHeaderShareablePhotosFragment).findViewById<RecyclerView>(R.id.shareablePhotosRecyclerView)
        assertEquals(2, strip.adapter!!.itemCount)
        // Removing the first photo in the strip leaves one stored photo, and the alarm itself is
        // kept.
        strip.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.photoCellRemoveButton).performClick()
        settle(); idle(800); settle()
        assertEquals(1, stored()!!.size)
    }

    @Test
    fun shareToAppsHandsTheReportAndPhotosToTheChooserAndRecordsIt() {
        // A photo and a note are stored before the detail opens, so both go into the share.
        db.savePhotoForAlarm(1, now - 120_000, listOf("content://media/external/images/media/5"))
        db.saveNotesForAlarm(1, "Door left open")
        settle()
        val detail = openDetail(shownTab())
        val history = detail.requireView().findViewById<RecyclerView>(R.id.shareHistoryRecyclerView)
        assertEquals(2, history.adapter!!.itemCount)

        detail.header().requireView().findViewById<View>(R.id.shareControlsAlarmSharingButton).performClick()
        // Polls until the share has started an activity, which is the chooser.
        PrdTestHost.await { settle(); shadowOf(context).peekNextStartedActivity() != null }
        settle(); idle(800); settle()

        // The chooser intent wraps the actual send intent in EXTRA_INTENT.
        val send = shadowOf(context).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("Door left open", send.getStringExtra(Intent.EXTRA_TEXT))
        val streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The report comes first and is the only stream ending in ".n42"; the stored photo uri
        // follows it.
        assertEquals(listOf(true, false), streams.map { it.path!!.endsWith(".n42") })
        assertEquals(Uri.parse("content://media/external/images/media/5"), streams[1])
        // The share added one row to the history shown in the detail.
        assertEquals(3, history.adapter!!.itemCount)
    }

    @Test
    fun sharingAnAlarmThatIsNotStoredStillCompletes() {
        var result: Boolean? = null
        // Alarm "999" is not stored; the callback still runs, with false, and the settle is needed
        // because the result arrives through the DB thread.
        share(context, Alarm(id = "999"), listOf("ops@example.com"), emptyList(), emptyList(), "") { result = it }
        settle()
        assertEquals(false, result)
    }

    @Test
    fun nativeShareToAContactStoredOnThePrdMailsTheReportOrTextsAndRecordsEach() {
        PrdTestHost.start()
        val prd = PrdStandIn(address, "1A2B3C_PRD")
        // Starts the data service so the app can connect to the PRD and stream from it.
        val service = Robolectric.buildService(PrdDataService::class.java).create().startCommand(0, 1)
        val sendGrid = SendGridStandIn.start(context)
        try {
            // Re-advertises until the app reports the PRD as connected and streaming, which the
            // contact update needs.
            PrdTestHost.await { prd.advertise(); getConnectedPrdDisplayItem(context).isStreaming }
            // Stores one email and one phone number on the PRD; these become the options in the
            // native sharing prompt.
            assertTrue(PrdTestHost.result<Boolean> { updateRadResponderUsability(false, listOf("ops@example.com"), listOf("+15145550100"), it) })
            setReachbackSenderEmail(context, "sender@example.com")
            setReachbackSenderName(context, "Field team")
            val detail = openDetail(shownTab())
            // Opens the native sharing prompt, waits for it, taps the row titled with the contact,
            // and confirms. The 1000 ms idle lets the row's selection register before the positive
            // button is pressed.
            fun shareTo(contact: String) {
                detail.header().requireView().findViewById<View>(R.id.shareControlsNativeSharingButton).performClick()
                PrdTestHost.await { detail.childFragmentManager.fragments.any { it is MultipleSelectorPromptFragment } }
                idle()
                val prompt = detail.childFragmentManager.fragments.filterIsInstance<MultipleSelectorPromptFragment>().single()
                val options = prompt.requireView().findViewById<RecyclerView>(R.id.multipleSelectorPromptRecyclerView)
                (0 until options.childCount).map { options.getChildAt(it) }
                    .first { it.findViewById<TextView>(R.id.multipleSelectorPromptCellTitleTextView)?.text?.toString() == contact }.performClick()
                idle(1000)
                prompt.requireView().findViewById<Button>(R.id.multipleSelectorPromptPositiveButton).performClick()
            }

            shareTo("ops@example.com")
            // An email contact is mailed through the mail receiver started above, with the sender
            // address set earlier and the report as the only attachment.
            PrdTestHost.await { db.settle(); sendGrid.mails.isNotEmpty() }
            val mail = sendGrid.mails.single()
            assertEquals(listOf("ops@example.com"), mail.to)
            assertEquals("sender@example.com", mail.from)
            assertTrue(mail.attachments.keys.single().endsWith(".n42"))

            shareTo("+15145550100")
            // A phone contact opens the messaging app with an ACTION_SENDTO intent and an smsto
            // uri.
            PrdTestHost.await { db.settle(); shadowOf(context).peekNextStartedActivity()?.action == Intent.ACTION_SENDTO }
            assertEquals("smsto:+15145550100", shadowOf(context).nextStartedActivity.dataString)
            var recipients = emptyList<String>()
            db.getAlarmShareHistory(1) { history -> recipients = history.flatMap { it.emailAddresses + it.phoneNumbers } }
            // Each share is recorded once, so the history's addresses and numbers add up to
            // exactly two.
            PrdTestHost.await { settle(); recipients.size == 2 }
            assertEquals(setOf("ops@example.com", "+15145550100"), recipients.toSet())
        } finally {
            // Stopped in finally so the mail receiver, the service and the host do not outlive a
            // failed test.
            sendGrid.stop()
            service.destroy()
            PrdTestHost.stop()
        }
    }

    /**
     * Pre-order walk of the view tree, so later entries are deeper or later siblings; this is why
     * tests take last() for the newest button.
     */
    private fun View.allViews(): List<View> =
        listOf(this) + ((this as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).allViews() } } ?: emptyList())
}
