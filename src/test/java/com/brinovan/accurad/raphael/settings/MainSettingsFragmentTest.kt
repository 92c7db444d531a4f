package com.brinovan.accurad.raphael.settings

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.TitleAndSubtitleSecondStyleDisplayItem
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainSettingsFragmentTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun show(fragment: MainSettingsFragment): RecyclerView {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        return fragment.collectionView()!!
    }

    @Test
    fun prdRowsAreListedOnlyWhileAPrdIsConnected() {
        val fragment = MainSettingsFragment.newInstance().version("Version 2.3.0")
        val list = show(fragment)
        val adapter = list.adapter as CollectionFragmentAdapter<*, *>

        assertEquals(6, adapter.itemCount)
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.mainSettingsPrdConnectivityView).visibility)
        val version = adapter.itemWith("main.settings.app.version.title.id") as TitleAndSubtitleSecondStyleDisplayItem
        assertEquals("Version 2.3.0", version.subtitleText)

        fragment.hasPrdConnection(true)
        assertEquals(33, adapter.itemCount)
        assertEquals(View.INVISIBLE, fragment.requireView().findViewById<View>(R.id.mainSettingsPrdConnectivityView).visibility)

        fragment.hasPrdConnection(false)
        assertEquals(6, adapter.itemCount)
    }

    @Test
    fun tappingARowOpensItsScreen() {
        var opened: MainSettingsFragment? = null
        val fragment = MainSettingsFragment.newInstance().onWillShowManageAppData { opened = it }
        val list = show(fragment)

        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { child ->
            child.findViewById<TextView>(R.id.detailIndicatingCellTitleTextView)?.text == "Manage app data"
        }
        row.performClick()

        assertSame(fragment, opened)
    }
}
