/*
 * Works the supervision and reachback screens through SettingsTab, which finds rows by item id. It
 * checks the results in the PRD, in the app's preferences and in state set through the
 * RadResponder test host. setUp builds the tab, waits for the main list to fill and turns the PIN
 * check off again, so each test starts on an unlocked main list. The RadResponder tests start a
 * server from RadResponderTestHost and stop it in finally, so a failed assertion does not leave it
 * running into the next test. The sign-in test plays MainActivity's part by passing the started
 * activity's result to handleAuthResponse itself.
 */
package com.brinovan.accurad.settings

import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.brinovan.accurad.models.connectedPrdInfo
import com.brinovan.accurad.raiden.PrdTestHost.await
import com.brinovan.accurad.raiden.PrdTestHost.result
import com.brinovan.accurad.raiden.bluetooth.coroutine.fetchReachbackData
import com.brinovan.accurad.raiden.bluetooth.coroutine.fetchSupervisionData
import com.brinovan.accurad.raiden.models.datatransferobject.ReachbackData
import com.brinovan.accurad.raiden.models.datatransferobject.serialNumberText
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.settings.ManageReachbackContactsFragment
import com.brinovan.accurad.raphael.settings.MultipleSelectorPromptFragment
import com.brinovan.accurad.raphael.settings.RadResponderSettingsFragment
import com.brinovan.accurad.raphael.settings.ReachbackSettingsFragment
import com.brinovan.accurad.raphael.settings.SupervisionSettingsFragment
import com.brinovan.accurad.raphael.settings.isValidPortNumber
import com.brinovan.accurad.raphael.shared.SimplePromptFragment
import com.brinovan.accurad.richie.radresponder.RadResponderTestHost
import com.brinovan.accurad.richie.radresponder.handleAuthResponse
import com.brinovan.accurad.richie.shared.drEvent
import com.brinovan.accurad.services.getReachbackSenderEmail
import com.brinovan.accurad.services.getReachbackSenderName
import com.brinovan.accurad.services.isRadResponderSupervisionEnabled
import com.brinovan.accurad.services.radresponder.isLoadingRadResponderData
import com.brinovan.accurad.services.radresponder.loadRadResponderEvents
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Supervision (SPIRView, RadResponder) and reachback screens of the settings tab, against the PRD and RadResponder stand-ins. */
// A screen tall enough that every row stays attached while the looper runs.
@Config(qualifiers = "w400dp-h4000dp")
@RunWith(RobolectricTestRunner::class)
class SupervisionSettingsTest {
    @get:Rule val connected = ConnectedPrd(picked = true)
    private lateinit var tab: SettingsTab

    @Before fun setUp() {
        tab = SettingsTab()
        // Waits until the main list has more than six rows, so the detail rows tapped in each test
        // exist.
        await { (tab.main.collectionView()!!.adapter!!.itemCount) > 6 }
        // As after the PIN was entered (the connection check asks for it again).
        shouldAskForPin(false)
    }

    @Test
    fun spirViewServerAndLoginAreSavedToThePrd() {
        tab.tap(tab.main.collectionView()!!, "main.settings.prd.supervision.detail.id")
        val screen = tab.top<SupervisionSettingsFragment>()
        // Waiting for a row filled from the loaded data keeps the taps below from landing on an
        // empty list.
        await { screen.hasRow("supervision.settings.radresponder.enable.switch.id") }
        val list = screen.list()
        tab.choose(list, "supervision.spriview.mobile.switch.id", "Yes")
        tab.type(list, "url.address.input.id", "spirview.example.org")
        tab.type(list, "port.input.id", "0")
        // A port of 0 makes Save refuse; the screen staying resumed shows that nothing was popped
        // or written.
        tab.pressBarButton(screen)
        // A zero port is refused and nothing is written.
        assertTrue(screen.isResumed)

        // setText replaces the refused 0 with a valid port, and the other fields keep their
        // earlier values.
        tab.type(list, "port.input.id", "8443")
        tab.type(list, "username.input.id", "ops")
        tab.type(list, "password.input.id", "secret")
        tab.pressBarButton(screen)
        await { !screen.isAdded }

        // The PRD returns the supervision settings as JSON, with the port as the number 8443 and
        // the rest as strings.
        val saved = JSONObject(result<String?> { fetchSupervisionData(it) }!!)
        assertEquals(listOf("spirview.example.org", 8443, "ops", "secret"),
            listOf(saved.get("IPServer"), saved.get("IPPort"), saved.get("UserLogin"), saved.get("UserPassword")))
    }

    @Test
    fun radResponderIsAuthorisedTheEquipmentRegisteredAndAnEventChosen() {
        val server = RadResponderTestHost.start()
        RadResponderTestHost.installBrowser()
        try {
            tab.tap(tab.main.collectionView()!!, "main.settings.prd.supervision.detail.id")
            val screen = tab.top<SupervisionSettingsFragment>()
            await { screen.hasRow("supervision.settings.radresponder.enable.switch.id") }
            val list = screen.list()
            tab.choose(list, "supervision.settings.radresponder.enable.switch.id", "Yes")
            // The enabled switch is stored on the app side as soon as it is chosen, before any
            // sign-in.
            assertTrue(isRadResponderSupervisionEnabled(tab.activity))

            // The PRD's serial number, read on connecting, is what RadResponder knows it by.
            await { connectedPrdInfo.about.device.serialNumberText() == "1A2B3C" }

            // Not yet authorised: the button asks, then opens the sign-in page for request 103.
            tab.tap(list, "supervision.radresponder.button.id")
            // single() fails if the confirmation prompt is missing or shown twice.
            screen.childFragmentManager.fragments.filterIsInstance<SimplePromptFragment>().single()
                .requireView().findViewById<Button>(R.id.simplePromptPositiveButton).performClick()
            tab.idle()
            // Robolectric records activities started for a result instead of launching them; the
            // next one recorded is the sign-in page.
            val signIn = shadowOf(tab.activity).nextStartedActivityForResult
            assertEquals(103, signIn.requestCode)
            // What MainActivity does with the result of request 103.
            handleAuthResponse(RadResponderTestHost.signInResult(server, signIn.intent)) { loadRadResponderEvents(tab.activity) }

            // Signed in, this PRD is not registered yet: Register opens the registration page.
            await { screen.hasRow("supervision.radresponder.registerequipment.button.id") }
            tab.tap(list, "supervision.radresponder.registerequipment.button.id")
            // Register starts an activity whose data is the registration URL from resources,
            // compared as a string.
            assertEquals(tab.activity.getString(R.string.rad_responder_register_url), shadowOf(tab.activity).nextStartedActivity.dataString)

            // Registered there, Refresh brings the events of this PRD; one is chosen.
            server.registeredSerialNumbers += "1A2B3C"
            // Waits for the load started after sign-in to end, so the Refresh tap starts a new
            // load that sees the serial number just registered.
            await { !isLoadingRadResponderData() }
            tab.tap(list, "supervision.radresponder.button.id")
            await { screen.hasRow("supervision.radresponder.event.selection.item.id") }
            // The EDIT control lives inside the event row and is found by its text.
            tab.row(list, "supervision.radresponder.event.selection.item.id").find("EDIT").tapAsUser()
            val prompt = screen.childFragmentManager.fragments.filterIsInstance<MultipleSelectorPromptFragment>().single()
            val options = prompt.requireView().findViewById<RecyclerView>(R.id.multipleSelectorPromptRecyclerView)
            // The option row reads 7_Flood while the chosen event's name is Flood, so the selector
            // text and the event name differ.
            options.row("7_Flood").tapAsUser()
            tab.idle()
            prompt.requireView().findViewById<Button>(R.id.multipleSelectorPromptPositiveButton).tapAsUser()
            tab.idle()
            assertEquals("Flood", drEvent?.name)
            // The chosen name must also show in the supervision list, not only in drEvent.
            assertTrue(list.laidOutRows().flatMap { it.texts() }.contains("Flood"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun reachbackSenderIsKeptInThePreferencesAndContactsGoToThePrd() {
        val server = RadResponderTestHost.start()
        try {
            tab.tap(tab.main.collectionView()!!, "main.settings.prd.reachback.detail.id")
            val screen = tab.top<ReachbackSettingsFragment>()
            await { screen.hasRow("reachback.sender.name.id") }
            val list = screen.list()
            // The sender name and email typed here end up in the app's preferences and are read
            // back by getReachbackSenderName and getReachbackSenderEmail.
            tab.type(list, "reachback.sender.name.id", "Field team")
            tab.type(list, "reachback.sender.email.id", "field@example.org")

            tab.tap(list, "rad.responder.detail.indicating.id")
            val radResponder = tab.top<RadResponderSettingsFragment>()
            await { radResponder.hasRow("is.enabled.running.switch.id") }
            tab.choose(radResponder.list(), "is.enabled.running.switch.id", "Yes")
            // The bar button of the RadResponder sub-screen pops it back to the reachback screen,
            // and the Yes choice is kept for the later save.
            tab.pressBarButton(radResponder)

            tab.tap(list, "manage.reachback.contacts.detail.indicating.id")
            val contacts = tab.top<ManageReachbackContactsFragment>()
            // Contact rows are numbered 1 to 5, so waiting for phone 5 means all five pairs are
            // present.
            await { contacts.hasRow("reachback.contact.phone.5") }
            (1..5).forEach {
                tab.type(contacts.list(), "reachback.contact.email.$it", "r$it@example.org")
                // Each contact gets values built from its number; for example, contact 3 gets
                // +15550103, so the order read back can be checked.
                tab.type(contacts.list(), "reachback.contact.phone.$it", "+1555010$it")
            }
            tab.pressBarButton(contacts)
            // The sub-screens are popped first. The reachback screen's own Save then writes the
            // contacts and the RadResponder flag to the PRD.
            tab.pressBarButton(screen)
            await { !screen.isAdded }

            val data = result<ReachbackData?> { fetchReachbackData(it) }!!
            // The lists must match rows 1 to 5 exactly, in order.
            assertEquals((1..5).map { "r$it@example.org" }, data.emails)
            assertEquals((1..5).map { "+1555010$it" }, data.mobilePhoneNumbers)
            assertTrue(data.isRadResponderEnabled)
            assertEquals("Field team", getReachbackSenderName(tab.activity))
            assertEquals("field@example.org", getReachbackSenderEmail(tab.activity))
        } finally {
            server.stop()
        }
    }

    @Test
    fun aPortWithADotIsRefused() {
        assertTrue("8080".isValidPortNumber())
        // A trailing dot makes the same digits invalid.
        assertFalse("8080.".isValidPortNumber())
    }
}
