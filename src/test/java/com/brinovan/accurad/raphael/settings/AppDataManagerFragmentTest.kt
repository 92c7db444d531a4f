/*
 * Drives the app data manager screen through the settings tab. Two dose rates of different ages
 * are stored, and the screen is opened from the main list. Old data is then deleted through a
 * confirm prompt, and a new alert size is picked in a selector prompt. db.settle lets database
 * work finish and tab.idle lets the interface catch up between steps.
 */
package com.brinovan.accurad.raphael.settings

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brinovan.accurad.database.entities.DoseRate
import com.brinovan.accurad.database.onDbThread
import com.brinovan.accurad.database.openDb
import com.brinovan.accurad.database.settle
import com.brinovan.accurad.database.startApp
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.shared.SimplePromptFragment
import com.brinovan.accurad.settings.SettingsTab
import com.brinovan.accurad.settings.getPreferredAppDataAlertSize
import com.brinovan.accurad.settings.list
import com.brinovan.accurad.settings.tapAsUser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppDataManagerFragmentTest {
    /**
     * One day in milliseconds, 86,400,000; the Long literal keeps 40 * day at 3,456,000,000, which
     * is past the Int limit.
     */
    private val day = 24 * 3600 * 1000L

    @Before fun setUp() = startApp()

    @After fun tearDown() = startApp()

    /**
     * Looks only at rows currently laid out; first throws if no row has a view with that id
     * showing the text.
     */
    private fun RecyclerView.rowWithText(id: Int, text: String): View =
        (0 until childCount).map { getChildAt(it) }.first { it.findViewById<TextView>(id)?.text?.toString() == text }

    /**
     * Every record uses the address that getRange reads below, and its start and end are the same
     * instant.
     */
    private fun doseRate(start: Long) = DoseRate(prdAddress = "AA:BB:CC:DD:EE:FF", eventId = 0, groupId = "dr_1",
        doseValue_uSv_h = 0.2, timestampStart = start, timestampEnd = start, latitude = 1.5, longitude = 2.5)

    @Test
    fun dataOlderThanTheAgeIsDeletedAndTheAlertSizeIsKeptForTheSizeAlert() {
        val db = openDb()
        val now = System.currentTimeMillis()
        // One record is 40 days old and one is 1 day old, either side of the preselected 30-day
        // age.
        db.insertDoseRate(doseRate(now - 40 * day)) {}
        db.insertDoseRate(doseRate(now - day)) {}
        db.settle()
        val tab = SettingsTab()
        tab.tap(tab.main.collectionView()!!, "manage.app.data.detail.id")
        val fragment = tab.top<AppDataManagerFragment>()
        db.settle()
        val list = fragment.list()
        tab.row(list, "app.data.current.size.title.id")

        // The first age (30 days) is preselected; Delete asks, Yes deletes.
        list.rowWithText(R.id.buttonFirstStyleCellActionButton, "Delete").findViewById<Button>(R.id.buttonFirstStyleCellActionButton).performClick()
        tab.idle()
        // single fails unless exactly one prompt is present, so the confirmation must be the only
        // prompt at this point.
        fragment.childFragmentManager.fragments.filterIsInstance<SimplePromptFragment>().single()
            .requireView().findViewById<Button>(R.id.simplePromptPositiveButton).performClick()
        db.settle(4)
        // Only the 1-day-old record remains in the range 0 to now; the 40-day-old one was past the
        // 30-day age.
        assertEquals(listOf(now - day), db.onDbThread { doseRateDao().getRange("AA:BB:CC:DD:EE:FF", 0, now) }.map { it.timestampStart })
        // The outcome is read from the newest prompt, whose subtitle must be the success string.
        assertEquals(fragment.getString(R.string.success),
            fragment.childFragmentManager.fragments.filterIsInstance<SimplePromptFragment>().last()
                .requireView().findViewById<TextView>(R.id.simplePromptSubtitleTextView).text.toString())

        // The alert size is chosen in the selector prompt.
        val alertRow = list.rowWithText(R.id.multipleOptionSelectorFirstStyleCellTitleTextView, fragment.getString(R.string.app_data_alert))
        // The alert size reads 256 MB before any choice is made.
        assertEquals("256 MB", alertRow.findViewById<TextView>(R.id.multipleOptionSelectorFirstStyleCellValueTextView).text.toString())
        alertRow.findViewById<View>(R.id.multipleOptionSelectorFirstStyleCellValueTextView).tapAsUser()
        tab.idle()
        val prompt = fragment.childFragmentManager.fragments.filterIsInstance<MultipleSelectorPromptFragment>().single()
        val options = prompt.requireView().findViewById<RecyclerView>(R.id.multipleSelectorPromptRecyclerView)
        options.rowWithText(R.id.multipleSelectorPromptCellTitleTextView, "64 MB").performClick()
        tab.idle()
        prompt.requireView().findViewById<Button>(R.id.multipleSelectorPromptPositiveButton).performClick()
        tab.idle()

        // Confirming the prompt stores the chosen 64 MB as the preferred alert size.
        assertEquals(AppDataAlertSize.MB_64, getPreferredAppDataAlertSize(tab.activity))
        // The option texts run from Disabled upward in size.
        assertEquals(listOf("Disabled", "64 MB", "128 MB", "256 MB"), sizeOfAppDataAlertOptionTexts(tab.activity))
    }
}
