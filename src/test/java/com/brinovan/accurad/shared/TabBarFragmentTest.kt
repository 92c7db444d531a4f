/*
 * Checks the tab bar's selection callback and button states. Tapping Settings, then Training, then
 * Settings again reports only 4 and 3, and afterwards Settings is selected while Training is not.
 */
package com.brinovan.accurad.shared

import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.brinovan.accurad.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TabBarFragmentTest {

    @Test
    fun tappedTabIsReportedAndMarkedButTrainingNeverStaysSelected() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val tabBar = TabBarFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, tabBar).commitNow()
        val selected = mutableListOf<Int>()
        tabBar.onSelectedIndex { selected += it }
        val view = tabBar.requireView()
        val settings = view.findViewById<Button>(R.id.tabBarFragmentSettingsButton)
        val training = view.findViewById<Button>(R.id.tabBarFragmentTrainingButton)

        settings.performClick()
        training.performClick()
        // Training did not keep the selection, so Settings is still selected and this tap is a
        // repeat; that is why only two indices arrive.
        settings.performClick()

        // the repeated tap on the selected tab is not reported again
        assertEquals(listOf(4, 3), selected)
        assertTrue(settings.isSelected)
        assertFalse(training.isSelected)
    }
}
