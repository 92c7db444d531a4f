package com.brinovan.accurad.settings

import android.widget.TextView
import com.brinovan.accurad.database.startApp
import com.brinovan.accurad.raiden.PrdTestHost
import com.brinovan.accurad.raiden.PrdTestHost.await
import com.brinovan.accurad.raiden.PrdTestHost.result
import com.brinovan.accurad.raiden.bluetooth.coroutine.fetchReachbackData
import com.brinovan.accurad.raiden.bluetooth.coroutine.fetchSupervisionData
import com.brinovan.accurad.raiden.models.datatransferobject.ReachbackData
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.settings.ManageReachbackContactsFragment
import com.brinovan.accurad.raphael.settings.ReachbackSettingsFragment
import com.brinovan.accurad.raphael.settings.SupervisionSettingsFragment
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.brinovan.accurad.raphael.settings.MultipleSelectorPromptFragment
import com.brinovan.accurad.raphael.settings.PrdBatchSetUpSettingsFragment
import com.brinovan.accurad.raphael.settings.RadResponderSettingsFragment
import com.brinovan.accurad.raiden.bluetooth.coroutine.connectedPrdPeripheral
import com.brinovan.accurad.raiden.bluetooth.coroutine.updateBatteryType
import com.brinovan.accurad.raiden.models.datatransferobject.BATTERY_TYPE_LITHIUM
import com.brinovan.accurad.shared.onWillShowPrdBatchSetupSettingsObserver
import com.brinovan.accurad.raphael.shared.SimplePromptFragment
import com.brinovan.accurad.richie.radresponder.RadResponderTestHost
import com.brinovan.accurad.richie.radresponder.handleAuthResponse
import com.brinovan.accurad.richie.shared.drEvent
import com.brinovan.accurad.models.getRadResponderEvents
import com.brinovan.accurad.services.isRadResponderSupervisionEnabled
import com.brinovan.accurad.services.radresponder.isLoadingRadResponderData
import com.brinovan.accurad.services.radresponder.loadRadResponderEvents
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import net.openid.appauth.AuthorizationManagementActivity
import org.robolectric.Shadows.shadowOf
import com.brinovan.accurad.services.getReachbackSenderEmail
import com.brinovan.accurad.services.getReachbackSenderName
import com.brinovan.accurad.standin.PrdStandIn
import androidx.fragment.app.Fragment
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A screen tall enough that every row stays attached while the looper runs.
@Config(qualifiers = "w400dp-h4000dp")
@RunWith(RobolectricTestRunner::class)
class SupervisionAndReachbackTest {
    private lateinit var tab: SettingsTab

    @Before fun setUp() {
        startApp()
        PrdTestHost.start()
        shouldAskForPin(false)
        PrdTestHost.connectAndStream(PrdStandIn())
        tab = SettingsTab()
        await { (tab.main.collectionView()!!.adapter!!.itemCount) > 6 }
        // As after the PIN was entered (the connection check asks for it again).
        shouldAskForPin(false)
    }

    @After fun tearDown() = PrdTestHost.stop()

    private fun Fragment.hasRow(id: String) =
        runCatching { (list().adapter as CollectionFragmentAdapter<*, *>).itemWith(id) != null }.getOrDefault(false)

    @Test
    fun spirViewServerAndLoginAreSavedToThePrd() {
        tab.tap(tab.main.collectionView()!!, "main.settings.prd.supervision.detail.id")
        val screen = tab.top<SupervisionSettingsFragment>()
        await { screen.hasRow("supervision.settings.radresponder.enable.switch.id") }
        val list = screen.list()
        tab.choose(list, "supervision.spriview.mobile.switch.id", "Yes")
        tab.type(list, "url.address.input.id", "spirview.example.org")
        tab.type(list, "port.input.id", "0")
        tab.pressBarButton(screen)
        // A zero port is refused and nothing is written.
        assertTrue(screen.isResumed)

        tab.type(list, "port.input.id", "8443")
        tab.type(list, "username.input.id", "ops")
        tab.type(list, "password.input.id", "secret")
        tab.pressBarButton(screen)
        await { !screen.isAdded }

        val saved = JSONObject(result<String?> { fetchSupervisionData(it) }!!)
        assertEquals(listOf("spirview.example.org", 8443, "ops", "secret"),
            listOf(saved.get("IPServer"), saved.get("IPPort"), saved.get("UserLogin"), saved.get("UserPassword")))
    }

    @Test
    fun radResponderIsAuthorisedAnEventChosenAndTheEquipmentRegistrationOpened() {
        val server = RadResponderTestHost.start().apply { registeredSerialNumbers += "1A2B3C" }
        try {
            tab.tap(tab.main.collectionView()!!, "main.settings.prd.supervision.detail.id")
            val screen = tab.top<SupervisionSettingsFragment>()
            await { screen.hasRow("supervision.settings.radresponder.enable.switch.id") }
            val list = screen.list()
            tab.choose(list, "supervision.settings.radresponder.enable.switch.id", "Yes")
            assertTrue(isRadResponderSupervisionEnabled(tab.activity))

            // Not yet authorised: the button asks, then opens the sign-in page for request 103.
            tab.tap(list, "supervision.radresponder.button.id")
            screen.childFragmentManager.fragments.filterIsInstance<SimplePromptFragment>().single()
                .requireView().findViewById<Button>(R.id.simplePromptPositiveButton).performClick()
            tab.idle()
            val signIn = shadowOf(tab.activity).nextStartedActivityForResult
            assertEquals(103, signIn.requestCode)
            assertEquals(AuthorizationManagementActivity::class.java.name, signIn.intent.component?.className)
            // What MainActivity does with the result of request 103.
            handleAuthResponse(RadResponderTestHost.signInResult(server)) { loadRadResponderEvents(tab.activity) }
            await { getRadResponderEvents().isNotEmpty() && !isLoadingRadResponderData() }

            tab.tap(list, "supervision.radresponder.event.selection.item.id")
            val prompt = screen.childFragmentManager.fragments.filterIsInstance<MultipleSelectorPromptFragment>().single()
            val options = prompt.requireView().findViewById<RecyclerView>(R.id.multipleSelectorPromptRecyclerView)
            options.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            options.layout(0, 0, 1080, 1920)
            (0 until options.childCount).map { options.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.multipleSelectorPromptCellTitleTextView)?.text.toString() == "7_Flood" }.performClick()
            tab.idle()
            prompt.requireView().findViewById<Button>(R.id.multipleSelectorPromptPositiveButton).performClick()
            tab.idle()
            assertEquals("Flood", drEvent?.name)

            tab.tap(list, "supervision.radresponder.registerequipment.button.id")
            assertEquals(tab.activity.getString(R.string.rad_responder_register_url), shadowOf(tab.activity).nextStartedActivity.dataString)
        } finally {
            server.stop()
        }
    }

    @Test
    fun batchSetupClonesTheConnectedPrdAndDeploysToOneFoundByScan() {
        assertTrue(result<Boolean> { updateBatteryType(BATTERY_TYPE_LITHIUM, it) })
        var asked = false
        PrdTestHost.observe(onWillShowPrdBatchSetupSettingsObserver { asked = true })
        tab.tap(tab.main.collectionView()!!, "main.settings.app.batch.setup.detail.id")
        assertTrue(asked)

        // What MainActivity presents once the user confirms.
        val container = createPrdBatchSetupSettingsContainerFragment()
        tab.activity.supportFragmentManager.beginTransaction().add(android.R.id.content, container).commitNow()
        val screen = container.childFragmentManager.fragments.filterIsInstance<PrdBatchSetUpSettingsFragment>().single()
        runCatching { await { screen.hasRow("refresh.button.id") } }.onFailure {
            val adapter = screen.list().adapter as CollectionFragmentAdapter<*, *>
            throw AssertionError((0 until adapter.itemCount).map { i -> adapter.itemAt(i)?.let { item -> item.id + ":" + item } })
        }
        val target = PrdStandIn("00:1A:2B:3C:4D:71", "1A2B71_PRD").apply { advertise() }
        await { screen.hasRow(target.address) }
        tab.tap(screen.list(), target.address)
        await { target.block(PrdStandIn.BEHAVIOR)[1].toInt() == 0x41 }
        // Once deployed, the PRD is let go.
        await { connectedPrdPeripheral() == null }
    }

    @Test
    fun reachbackSenderIsKeptInThePreferencesAndContactsGoToThePrd() {
        tab.tap(tab.main.collectionView()!!, "main.settings.prd.reachback.detail.id")
        val screen = tab.top<ReachbackSettingsFragment>()
        await { screen.hasRow("reachback.sender.name.id") }
        val list = screen.list()
        tab.type(list, "reachback.sender.name.id", "Field team")
        tab.type(list, "reachback.sender.email.id", "field@example.org")

        tab.tap(list, "rad.responder.detail.indicating.id")
        val radResponder = tab.top<RadResponderSettingsFragment>()
        await { radResponder.hasRow("is.enabled.running.switch.id") }
        tab.choose(radResponder.list(), "is.enabled.running.switch.id", "Yes")
        tab.pressBarButton(radResponder)

        tab.tap(list, "manage.reachback.contacts.detail.indicating.id")
        val contacts = tab.top<ManageReachbackContactsFragment>()
        val slots = contacts.list()
        val adapter = slots.adapter as CollectionFragmentAdapter<*, *>
        val ids = (0 until adapter.itemCount).mapNotNull { adapter.itemAt(it)?.id }.filter { it.isNotEmpty() }
        ids.filter { it.startsWith("reachback.contact.email") }.forEachIndexed { i, id -> tab.type(slots, id, "r$i@example.org") }
        ids.filter { it.startsWith("reachback.contact.phone") }.forEachIndexed { i, id -> tab.type(slots, id, "+1555010$i") }
        tab.pressBarButton(contacts)
        tab.pressBarButton(screen)
        await { !screen.isAdded }

        val data = result<ReachbackData?> { fetchReachbackData(it) }!!
        assertEquals((0..4).map { "r$it@example.org" }, data.emails)
        assertEquals((0..4).map { "+1555010$it" }, data.mobilePhoneNumbers)
        assertTrue(data.isRadResponderEnabled)
        assertEquals("Field team", getReachbackSenderName(tab.activity))
        assertEquals("field@example.org", getReachbackSenderEmail(tab.activity))
    }
}
