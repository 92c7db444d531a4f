package com.brinovan.accurad.prd

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.brinovan.accurad.database.startApp
import com.brinovan.accurad.models.getConnectedPrdDisplayItem
import com.brinovan.accurad.raiden.PrdTestHost
import com.brinovan.accurad.raiden.PrdTestHost.await
import com.brinovan.accurad.raiden.PrdTestHost.context
import com.brinovan.accurad.raiden.bluetooth.coroutine.connectPrdWith
import com.brinovan.accurad.raiden.bluetooth.coroutine.fetchDiscreetModeUsability
import com.brinovan.accurad.raiden.bluetooth.coroutine.isCommunicationOpenedOnPrdPeripheral
import com.brinovan.accurad.raiden.bluetooth.startSearchingForPrds
import com.brinovan.accurad.raiden.bluetooth.stopSearchingForPrds
import com.brinovan.accurad.raphael.R
import androidx.lifecycle.ViewModelProviders
import com.brinovan.accurad.raphael.prd.ActivePrdActionsFragment
import com.brinovan.accurad.raphael.prd.AlarmHistoryFragment
import com.brinovan.accurad.raphael.prd.DoseHistoryFragment
import com.brinovan.accurad.raphael.settings.MultipleSelectorPromptFragment
import com.brinovan.accurad.raphael.shared.SimplePromptFragment
import com.brinovan.accurad.services.PrdDataService
import com.brinovan.accurad.settings.tapAsUser
import com.brinovan.accurad.shared.TabControllerPagerAdapter
import standin.PrdStandIn
import com.github.mikephil.charting.charts.LineChart
import java.io.File
import java.time.Duration
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import androidx.core.content.FileProvider
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config

/** The PRD tab as the tab pager builds it, with the service joining it to a PRD stand-in. */
@RunWith(RobolectricTestRunner::class)
class PrdTabTest {
    private val prd = PrdStandIn()
    private val host by lazy { Robolectric.buildActivity(AppCompatActivity::class.java).setup() }
    private val activity get() = host.get()
    private lateinit var page: Fragment

    @Before fun setUp() {
        // FileProvider keeps the folders of its first caller, and each test has folders of its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        startApp()
        PrdTestHost.start()
    }

    private var service: ServiceController<PrdDataService>? = null

    // The service goes first, as in EventsTabTest: a service left running answers the PRD's
    // disconnect with a reconnect scan that is still on when the next test scans.
    @After fun tearDown() {
        service?.destroy()
        PrdTestHost.stop()
    }

    private fun step(name: String, detail: () -> String = { "" }, condition: () -> Boolean) =
        try { await(condition = condition) } catch (e: IllegalStateException) { throw AssertionError("no $name ${detail()}") }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    private fun openTab() {
        // The service runs before the screens, as the app starts it.
        service = Robolectric.buildService(PrdDataService::class.java).create().startCommand(0, 1)
        // Scan and connect; the service opens the streaming link on CONNECTED.
        assertTrue(startSearchingForPrds(context))
        prd.advertise()
        stopSearchingForPrds(context)
        assertTrue(connectPrdWith(prd.address, context))
        step("streaming") { idle(); isCommunicationOpenedOnPrdPeripheral() }
        // The tab is opened once the PRD streams: its page reads the serial number when it loads.
        page = TabControllerPagerAdapter(activity.supportFragmentManager).getItem(2)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        await { tab()?.isResumed == true }
    }

    private fun Fragment.findAny(type: Class<out Fragment>): Fragment? =
        childFragmentManager.fragments.firstNotNullOfOrNull { if (type.isInstance(it)) it else it.findAny(type) }

    private inline fun <reified T : Fragment> Fragment.find(): T? = findAny(T::class.java) as T?

    private fun tab() = page.find<PrdFragment>()

    private fun text(id: Int) = run { idle(); page.requireView().findViewById<TextView>(id)?.text?.toString() }

    private fun clickIn(id: Int) = run { idle(); page.requireView().findViewById<View>(id).performClick() }

    /** The Export button of the screen pushed on the tab's navigation bar. */
    private fun exportButton(screen: Fragment) = screen.requireParentFragment().requireView()
        .findViewById<LinearLayout>(com.brinovan.accurad.R.id.navigationBarRightItemsContainer).getChildAt(0) as Button

    /** Picks the action in the prompt the Export button opens and returns the file the share intent carries. */
    private fun export(screen: Fragment, row: Int): String {
        step("export enabled") { idle(); exportButton(screen).isEnabled }
        exportButton(screen).performClick()
        lateinit var prompt: MultipleSelectorPromptFragment
        await { idle(); screen.childFragmentManager.fragments.filterIsInstance<MultipleSelectorPromptFragment>().firstOrNull()?.also { prompt = it }?.isResumed == true }
        val rows = prompt.requireView().findViewById<RecyclerView>(R.id.multipleSelectorPromptRecyclerView)
        step("prompt rows") {
            idle()
            rows.findViewHolderForAdapterPosition(row) != null
        }
        rows.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        idle()
        prompt.requireView().findViewById<View>(R.id.multipleSelectorPromptPositiveButton).performClick()
        var shared: Intent? = null
        step("shared file", { screen.childFragmentManager.fragments.joinToString { f -> f.javaClass.simpleName + ":" + (f.view?.findViewById<TextView>(R.id.simplePromptSubtitleTextView)?.text ?: "") } }) { idle(); shared = shadowOf(context).nextStartedActivity; shared != null }
        val send = shared!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.single()
        // Files go to the cache or to the app's export folder, as the action chooses.
        return listOf(File(context.cacheDir, "AccuRad PRD"), File(context.getExternalFilesDir(null), "export"))
            .map { File(it, uri.lastPathSegment!!) }.single { it.exists() }.readText()
    }

    @Test
    fun tabShowsTheConnectedPrdsSerialBatteryDoseAndDoseRate() {
        prd.doseRate = 0.25f
        prd.batteryPercent = 64
        prd.doseLog += PrdStandIn.DoseRecord(1, prd.now().minusHours(2), prd.now().minusHours(1), 0.2f, 0.3f, 2500f, 3600f)
        openTab()
        // The serial number the PRD reports is its advertised name's prefix.
        await { text(com.brinovan.accurad.R.id.activePrdSerialNumberTextView) == "S/N: " + prd.name.substringBefore("_") }
        // Like the dose rate, the battery level is reported when it changes.
        await { prd.batteryPercent = if (prd.batteryPercent == 64) 63 else 64; text(R.id.prdSnapshotBatteryPercenTextView) in setOf("63%", "64%") }
        // The PRD reports a dose rate only when it changes: it moves within the shown precision.
        await { prd.doseRate = if (prd.doseRate == 0.25f) 0.2501f else 0.25f; text(R.id.prdSnapshotDoseValueTextView) == "0.250" }
        assertTrue(text(R.id.activePrdDosageValue)!!.startsWith("2.5 "))
    }

    @Test
    fun discreetToggleWritesToThePrdAndReadsBack() {
        openTab()
        val discreet = { PrdTestHost.result<Boolean?> { done -> fetchDiscreetModeUsability(done) } }
        assertEquals(false, discreet())
        // The toggle is enabled once the tab has read the PRD's mode.
        val mode = ViewModelProviders.of(activity).get(ActivePrdActionsFragment.ActivePrdActionsViewModel::class.java)
        step("toggle enabled", { "connected=${getConnectedPrdDisplayItem(context).isConnected} actions=${tab()?.childFragmentManager?.findFragmentByTag("ActivePrdSettingsFragment")}" }) { idle(); mode.isToggleEnabled }
        clickIn(R.id.prdModeDiscreetEnabled)
        step("prompt shown") { idle(); tab()!!.childFragmentManager.fragments.any { it is SimplePromptFragment } }
        val prompt = tab()!!.childFragmentManager.fragments.filterIsInstance<SimplePromptFragment>().single()
        await { idle(); prompt.isResumed }
        prompt.requireView().findViewById<View>(com.brinovan.accurad.raphael.R.id.simplePromptPositiveButton).performClick()
        step("discreet mode read back") { discreet() == true }
    }

    @Test
    fun alarmHistoryListsThePrdsEventsAndExportsThemAsN42() {
        val now = prd.now()
        // The PRD keeps London's wall clock (zone 0xE), which is UTC in December.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        val december = LocalDateTime.of(2026, 12, 17, 10, 45)
        prd.events += PrdStandIn.Event(2, 1, december, december.plusMinutes(1), 1.5f, 12.5f, 6.25f, 0.75f)
        prd.events += PrdStandIn.Event(3, 2, now.minusMinutes(10), now.minusMinutes(8), 2.5f, 112.5f, 50.25f, 3.5f)
        openTab()
        clickIn(R.id.activePrdDosageViewAlarmHistoryContent)
        lateinit var history: AlarmHistoryFragment
        step("alarm history loaded") { idle(); page.find<AlarmHistoryFragment>()?.also { history = it }?.hasAlarmHistoryDisplayItems() == true }
        val list = history.requireView().findViewById<RecyclerView>(com.brinovan.accurad.raphael.R.id.collectionRecyclerView)
        assertEquals(2, list.adapter!!.itemCount)

        val n42 = export(history, 1)
        for (value in listOf("<RadAlarmDateTime>2026-12-17T10:45:00.000Z<", "<MaximumDoseRateValue>12.5<", "<MaximumDoseRateValue>112.5<", "<TotalDoseValue id=\"TotalDoseValue-2\">3.5<"))
            assertTrue(value, n42.contains(value))
    }

    private fun openDoseHistory(): DoseHistoryFragment {
        val now = prd.now()
        prd.doseLog += PrdStandIn.DoseRecord(1, now.minusMinutes(20), now.minusMinutes(15), 0.2f, 0.5f, 1.5f, 300f)
        prd.doseLog += PrdStandIn.DoseRecord(2, now.minusMinutes(15), now.minusMinutes(10), 0.3f, 0.75f, 2.25f, 300f)
        openTab()
        clickIn(R.id.activePrdDosageViewDoseHistoryContent)
        lateinit var history: DoseHistoryFragment
        step("dose history loaded") { idle(); page.find<DoseHistoryFragment>()?.also { history = it }?.hasDoseHistoryDisplayItems() == true }
        return history
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi") // a phone's screen, where the tab's alarm history button shows
    fun doseHistoryChartsThePrdsDoseLogAndExportsItAsN42AndCsv() {
        val history = openDoseHistory()
        // The history covers the tab: a finger where the tab's alarm history button lies, once that
        // button takes taps again, stays on the history.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        page.requireView().findViewById<View>(R.id.activePrdDosageViewAlarmHistoryContent).tapAsUser()
        idle()
        assertEquals(null, page.find<AlarmHistoryFragment>())
        val chart = history.requireView().findViewById<LineChart>(R.id.doseHistoryLineChart)
        await { idle(); chart.data != null }
        assertEquals(listOf(1.5f, 2.25f), chart.data.dataSets.single().entries.map { it.y })

        val n42 = export(history, 0)
        val csv = export(history, 1)
        for (value in listOf("<DoseRateValue>0.5<", "RadMeasurement-1-TotalDose-1\" radDetectorInformationReference=\"RadDetectorInformation-1\">1.5<", "<DoseRateValue>0.75<", ">2.25</TotalDose>"))
            assertTrue(value, n42.contains(value))
        assertEquals(listOf(",0.5,", ",0.75,"), csv.lines().drop(1).map { it.substring(it.indexOf(','), it.indexOf(',', it.indexOf(',') + 1) + 1) })
        assertEquals(listOf("1.5", "2.25"), csv.lines().drop(1).map { it.substringAfterLast(',') })

        // Shown while the app is rebuilt, as on a turn of the phone, the history comes back.
        host.recreate()
        idle()
        assertTrue(activity.supportFragmentManager.fragments.single().findAny(DoseHistoryFragment::class.java)!!.isResumed)
    }

    @Test
    fun doseHistoryCsvWritesEndDatesInUtc() {
        val zone = TimeZone.getDefault()
        // Seoul keeps no daylight saving: the PRD's wall clock is read as UTC + 9 h all year.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"))
        try {
            val history = openDoseHistory()
            val csv = export(history, 1)
            val utc = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss'Z'")
            assertEquals(prd.doseLog.take(2).map { it.end.minusHours(9).format(utc) },
                csv.lines().drop(1).map { it.substringBefore(',') })
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
