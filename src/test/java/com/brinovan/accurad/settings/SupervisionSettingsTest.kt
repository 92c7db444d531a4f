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
import com.brinovan.accurad.raphael.settings.RadResponderSettingsFragment
import com.brinovan.accurad.raphael.shared.SimplePromptFragment
import com.brinovan.accurad.richie.radresponder.RadResponderTestHost
import com.brinovan.accurad.richie.radresponder.handleAuthResponse
import com.brinovan.accurad.richie.shared.drEvent
import com.brinovan.accurad.models.getRadResponderEvents
import com.brinovan.accurad.services.isRadResponderSupervisionEnabled
import com.brinovan.accurad.services.radresponder.isLoadingRadResponderData
import com.brinovan.accurad.services.radresponder.loadRadResponderEvents
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import net.openid.appauth.AuthorizationManagementActivity
import org.robolectric.Shadows.shadowOf
import com.brinovan.accurad.services.getReachbackSenderEmail
import com.brinovan.accurad.services.getReachbackSenderName
import standin.PrdStandIn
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
class SupervisionSettingsTest {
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
}
