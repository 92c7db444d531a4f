package com.brinovan.accurad.richie.radresponder

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Looper
import com.brinovan.accurad.richie.shared.initializeRichie
import com.brinovan.accurad.richie.shared.resetDrTokenData
import standin.RadResponderStandIn
import java.util.concurrent.CopyOnWriteArrayList
import net.openid.appauth.AuthorizationManagementActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The host side of the RadResponder tests: the stand-in started with one registered PRD and an
 * active and an inactive event, richie initialised with no token, a browser for the sign-in page.
 */
object RadResponderTestHost {
    val context: Application get() = RuntimeEnvironment.getApplication()
    const val SERIAL = "PRD0001"

    fun start(): RadResponderStandIn = RadResponderStandIn.start(context).apply {
        registeredSerialNumbers += SERIAL
        events += RadResponderStandIn.Event(7, "Flood", isActive = true)
        events += RadResponderStandIn.Event(8, "Drill", isActive = false)
        initializeRichie(context, null)
        clearToken()
        resetDrTokenData()
    }

    /** Lets the main looper turn until [condition] holds. */
    fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Runs [call] and returns what its completion reported. */
    fun <T> result(call: ((T) -> Unit) -> Unit): T {
        val results = CopyOnWriteArrayList<T>()
        call { results += it }
        await { results.isNotEmpty() }
        return results.first()
    }

    /** A browser for AppAuth to open the sign-in page in (once per test). */
    fun installBrowser() {
        val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
        if (runCatching { context.packageManager.getPackageInfo(browser.packageName, 0) }.isSuccess) return
        val packageManager = shadowOf(context.packageManager)
        packageManager.installPackage(PackageInfo().apply {
            packageName = browser.packageName
            signatures = arrayOf(Signature("00"))
            applicationInfo = ApplicationInfo().apply { packageName = browser.packageName }
        })
        packageManager.addActivityIfNotPresent(browser)
        packageManager.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            addDataScheme("http")
            addDataScheme("https")
        })
    }

    /**
     * The user signs in on the stand-in's page opened by [request]; returns the sign-in result as
     * AppAuth hands it to the activity that asked for it.
     */
    fun signInResult(server: RadResponderStandIn, request: Intent? = null): Intent {
        installBrowser()
        val controller = Robolectric.buildActivity(
            AuthorizationManagementActivity::class.java, request ?: getRadResponderDoseRateAuthorizationRequest(context)
        ).setup()
        val page = shadowOf(controller.get()).nextStartedActivity.data!!
        val redirect = server.signIn(page)
        controller.pause().newIntent(AuthorizationManagementActivity.createResponseHandlingIntent(context, redirect))
            .resume()
        return shadowOf(controller.get()).resultIntent
    }
}
