package com.brinovan.accurad.settings

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.shared.CollectionFragment
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.brinovan.accurad.shared.NavigationChildItem
import com.brinovan.accurad.shared.SettingsNavControllerFragment
import com.brinovan.accurad.shared.createSettingsNavControllerFragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The list of a screen that shows its rows in a child collection fragment. */
fun Fragment.list(): RecyclerView =
    childFragmentManager.fragments.filterIsInstance<CollectionFragment>().firstOrNull()?.collectionView()
        ?: requireView().firstList()!!

/** Whether the screen's list holds a row with [id] (false while it has no list yet). */
fun Fragment.hasRow(id: String) =
    runCatching { (list().adapter as CollectionFragmentAdapter<*, *>).itemWith(id) != null }.getOrDefault(false)

private fun View.firstList(): RecyclerView? = this as? RecyclerView
    ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).firstList() } }

/** The settings tab as TabControllerPagerAdapter builds it, hosted in an activity. */
class SettingsTab {
    val activity: AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    val main = createMainSettingsFragment()
    val nav: SettingsNavControllerFragment =
        createSettingsNavControllerFragment().designatedTab(4).root(NavigationChildItem(fragment = main)) as SettingsNavControllerFragment

    init {
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, nav).commitNow()
        idle()
    }

    /** The screen on top of the settings navigation stack. */
    inline fun <reified T : Fragment> top(): T {
        idle()
        val shown = nav.childFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
        return checkNotNull(shown.filterIsInstance<T>().lastOrNull()) { "${T::class.simpleName} not in $shown" }
    }

    /** Taps the row (or its action button) of the main list or of a sub-screen's list, as a finger does. */
    fun tap(list: RecyclerView, itemId: String) = row(list, itemId)
        .let { it.findViewById<View>(R.id.buttonFirstStyleCellActionButton) ?: it }.tapAsUser().also { idle() }

    fun row(list: RecyclerView, itemId: String): View {
        val adapter = list.adapter as CollectionFragmentAdapter<*, *>
        val position = adapter.lastIndexOfItemWith { it.id == itemId }
        check(position >= 0) { "no row $itemId" }
        list.scrollToPosition(position)
        idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun type(list: RecyclerView, itemId: String, text: String) =
        row(list, itemId).findViewById<EditText>(R.id.inputFirstStyleCellInputEditText)
            .apply { tapAsUser(); check(isFocused) { "no field to type in at $itemId" } }.setText(text)

    /** Picks the option titled [title] of the running switch in the row. */
    fun choose(list: RecyclerView, itemId: String, title: String) {
        val switch = row(list, itemId).findViewById<ViewGroup>(R.id.titledRunningSwitchSelectorView)
        (0 until switch.childCount).map { switch.getChildAt(it) }.first { (it as? TextView)?.text.toString() == title }.tapAsUser()
        idle()
    }

    /** Presses the left bar button (Save or Back) of the screen on top. */
    fun pressBarButton(screen: Fragment) {
        screen.requireParentFragment().requireView()
            .findViewById<ViewGroup>(com.brinovan.accurad.R.id.navigationBarLeftItemsContainer).getChildAt(0).performClick()
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
}
