package com.brinovan.accurad.settings

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.brinovan.accurad.R
import com.brinovan.accurad.database.startApp
import com.brinovan.accurad.models.setSelectedPrd
import com.brinovan.accurad.raiden.PrdTestHost
import com.brinovan.accurad.raiden.models.PrdPeripheral
import com.brinovan.accurad.raphael.settings.MainSettingsFragment
import com.brinovan.accurad.raphael.settings.MultipleSelectorPromptFragment
import com.brinovan.accurad.shared.NavigationChildItem
import com.brinovan.accurad.shared.SettingsNavControllerFragment
import com.brinovan.accurad.shared.createSettingsNavControllerFragment
import java.time.Duration
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.PrdStandIn

/**
 * Before each test the PRD stand-in is connected (and, when [picked], first chosen as the PRD
 * picker does it), the screens unlocked; after it, let go.
 */
class ConnectedPrd(val prd: PrdStandIn = PrdStandIn(), private val picked: Boolean = false) : ExternalResource() {
    override fun before() {
        if (picked) startApp()
        PrdTestHost.start()
        if (picked) setSelectedPrd(PrdTestHost.context, PrdPeripheral(prd.address, prd.name))
        PrdTestHost.connectAndStream(prd)
        shouldAskForPin(false)
    }

    override fun after() = PrdTestHost.stop()
}

/** The settings tab as the tab bar builds it: its navigation controller with the main settings list as root. */
class SettingsTabHost {
    val activity: AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    val main: MainSettingsFragment = createMainSettingsFragment()
    val nav: SettingsNavControllerFragment = createSettingsNavControllerFragment().designatedTab(4)
        .root(NavigationChildItem(fragment = main)) as SettingsNavControllerFragment

    init {
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, nav).commitNow()
        idle()
    }

    fun idle() = idleFor(Duration.ofMillis(200))

    fun idleFor(duration: Duration) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    /** Taps the row of the main list that shows [title] and returns the screen pushed for it. */
    inline fun <reified T : Fragment> open(title: String): T {
        // The list takes one tap per 750 ms.
        idleFor(Duration.ofSeconds(1))
        main.collectionView()!!.row(title).performClick()
        idle()
        return screen()
    }

    inline fun <reified T : Fragment> screen(): T {
        lateinit var found: T
        PrdTestHost.await { all(nav).filterIsInstance<T>().lastOrNull()?.takeIf { it.isResumed }?.also { found = it } != null }
        return found
    }

    /** A fragment the activity presents over the tabs. */
    inline fun <reified T : Fragment> presented(): T {
        lateinit var found: T
        PrdTestHost.await {
            activity.supportFragmentManager.fragments.flatMap { listOf(it) + all(it) }
                .filterIsInstance<T>().lastOrNull()?.takeIf { it.isResumed }?.also { found = it } != null
        }
        return found
    }

    fun all(fragment: Fragment): List<Fragment> =
        fragment.childFragmentManager.fragments.flatMap { listOf(it) + all(it) }

    /** The left bar button (Save or Back) of the screen on top. */
    fun barButton(screen: Fragment): View =
        screen.requireParentFragment().requireView().findViewById<ViewGroup>(R.id.navigationBarLeftItemsContainer).getChildAt(0)

    fun texts(screen: Fragment): List<String> = list(screen).laidOutRows().flatMap { it.texts() }

    fun inputs(screen: Fragment): List<EditText> =
        list(screen).laidOutRows().mapNotNull { it.findViewById<EditText>(R.id.inputFirstStyleCellInputEditText) }

    fun list(screen: Fragment): RecyclerView = screen.requireView().findViewById(R.id.collectionRecyclerView)

    /** Taps [option] of the switch in the row titled [title] (the [index]th such row), as a finger does. */
    fun tap(screen: Fragment, title: String, option: String, index: Int = 0) {
        list(screen).rows(title)[index].find(option).tapAsUser()
        idle()
    }

    fun type(screen: Fragment, title: String, text: String) {
        // Inputs commit their text when they lose focus.
        list(screen).row(title).findViewById<EditText>(R.id.inputFirstStyleCellInputEditText).apply {
            tapAsUser()
            check(isFocused) { "no field to type in at $title" }
            setText(text)
            clearFocus()
        }
        idle()
    }

    /** Picks [option] in the selector prompt of the row titled [title]. */
    fun choose(screen: Fragment, title: String, option: String, index: Int = 0) {
        list(screen).rows(title)[index].findViewById<View>(R.id.multipleOptionSelectorFirstStyleCellValueTextView).tapAsUser()
        idle()
        val prompt = all(screen).filterIsInstance<MultipleSelectorPromptFragment>().last()
        val options = prompt.requireView().findViewById<RecyclerView>(R.id.multipleSelectorPromptRecyclerView)
        options.row(option).tapAsUser()
        idle()
        prompt.requireView().findViewById<View>(R.id.multipleSelectorPromptPositiveButton).tapAsUser()
        idle()
    }

    /** Taps Save and waits until the screen is popped. */
    fun save(screen: Fragment) {
        barButton(screen).performClick()
        PrdTestHost.await { !screen.isAdded }
    }
}

/** The rows the list has laid out on the screen. */
fun RecyclerView.laidOutRows(): List<View> = (0 until childCount).map { getChildAt(it) }

/**
 * Taps the middle of the view as a finger does: the touch goes down the window, so the view gets it only where it is laid
 * out with a size and no view on top of it takes the touch first.
 */
fun View.tapAsUser() {
    val at = IntArray(2).also { getLocationInWindow(it) }
    val time = SystemClock.uptimeMillis()
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
        rootView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, at[0] + width / 2f, at[1] + height / 2f, 0))
    shadowOf(Looper.getMainLooper()).idle()
}

fun RecyclerView.rows(text: String): List<View> = laidOutRows().filter { it.texts().contains(text) }

fun RecyclerView.row(text: String): View = rows(text).first()

fun View.texts(): List<String> = when (this) {
    is TextView -> listOf(text.toString())
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

fun View.find(text: String): View = when {
    this is TextView && this.text.toString() == text -> this
    this is ViewGroup -> (0 until childCount).firstNotNullOf { getChildAt(it).findOrNull(text) }
    else -> error("No view shows $text")
}

private fun View.findOrNull(text: String): View? = runCatching { find(text) }.getOrNull()
