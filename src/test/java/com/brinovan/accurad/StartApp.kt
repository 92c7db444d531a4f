package com.brinovan.accurad

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.brinovan.accurad.models.setSelectedPrd
import com.brinovan.accurad.raiden.bluetooth.coroutine.isCommunicationOpenedOnPrdPeripheral
import com.brinovan.accurad.raiden.models.PrdPeripheral
import com.brinovan.accurad.services.PrdDataService
import standin.PrdStandIn
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.AndroidKeyStoreStandIn

/**
 * The start of the app (not a test; its name keeps it out of the plain test run). Robolectric is
 * the host: this does the host's part only. It installs the AndroidKeyStore stand-in, grants the
 * permissions the manifest asks for, turns Bluetooth and location on, puts a PRD stand-in within
 * reach (the one paired before, unless -Dstart.prd=none), launches MainActivity as the launcher
 * does, runs the service it starts, lets the splash end and writes to target/start/ the visible
 * texts of the screen (screen.txt) and a screenshot (screen.png).
 * Options: -Dstart.page=home_page|events_page|prd_page|settings_page opens that tab through the
 * app's own deep link.
 *   mvn -B -o test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class StartApp {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun start() {
        AndroidKeyStoreStandIn.install()
        val requested = app.packageManager
            .getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
        shadowOf(app).grantPermissions(*requested.orEmpty())
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        val prd = if (System.getProperty("start.prd") == "none") null else PrdStandIn()
        prd?.let { setSelectedPrd(app, PrdPeripheral(it.address, it.name)) }

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: Intent(app, MainActivity::class.java)
        System.getProperty("start.page")?.let { launch.data = Uri.parse("accuradapp://$it") }
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()

        // The service MainActivity asked for, run as Android runs a started service.
        shadowOf(app).nextStartedService?.let {
            Robolectric.buildService(PrdDataService::class.java, it).create().startCommand(0, 1)
        }
        val end = System.currentTimeMillis() + 30_000
        while (prd != null && !isCommunicationOpenedOnPrdPeripheral() && System.currentTimeMillis() < end) {
            prd.advertise()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        // The splash's animations, then one more second of readings on screen.
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        write(activity)
    }

    private fun write(activity: Activity) {
        val out = File("target/start").apply { mkdirs() }
        val roots = listOf(activity.window.decorView) + dialogs(activity)
        val texts = StringBuilder()
        roots.forEach { collect(it, texts) }
        File(out, "screen.txt").writeText(texts.toString())
        println("---- visible texts (target/start/screen.txt) ----\n$texts")
        try {
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            roots.forEach { it.draw(Canvas(bitmap)) }
            File(out, "screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: target/start/screen.png (${root.width}x${root.height})")
        } catch (e: Throwable) {
            println("no screenshot: $e")
        }
    }

    private fun dialogs(activity: Activity): List<View> {
        fun all(fragments: List<Fragment>): List<Fragment> =
            fragments.flatMap { listOf(it) + all(it.childFragmentManager.fragments) }
        return all((activity as MainActivity).supportFragmentManager.fragments)
            .mapNotNull { (it as? DialogFragment)?.dialog?.takeIf { d -> d.isShowing }?.window?.decorView }
    }

    private fun collect(view: View, out: StringBuilder) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) out.append(view.text.toString().trim()).append('\n')
        if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it), out) }
    }
}
