package com.brinovan.accurad.raphael.settings

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.brinovan.accurad.raphael.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppDataManagerFragmentTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun RecyclerView.rowWithText(id: Int, text: String): View =
        (0 until childCount).map { getChildAt(it) }.first { it.findViewById<TextView>(id)?.text?.toString() == text }

    @Test
    fun deleteByAgeAndTheAlertSizeAreReportedFromTheScreen() {
        var deletedAge: AgeOfAppData? = null
        var alertSize: AppDataAlertSize? = null
        val fragment = AppDataManagerFragment.newInstance()
            .onWillDeleteByAge { deletedAge = it.second }
            .onSelectedAppDataAlertSize { alertSize = it.second }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        fragment.appDataAlertSize(AppDataAlertSize.MB_128).appDataCurrentSizeText("12.50 MB")
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.collectionRecyclerView)

        // The first age is preselected; Delete reports it.
        list.rowWithText(R.id.multipleOptionSelectorFirstStyleCellTitleTextView, "Specify age").let {
            assertEquals("30 days", it.findViewById<TextView>(R.id.multipleOptionSelectorFirstStyleCellValueTextView).text.toString())
        }
        list.rowWithText(R.id.buttonFirstStyleCellActionButton, "Delete").findViewById<Button>(R.id.buttonFirstStyleCellActionButton).performClick()
        assertEquals(AgeOfAppData.DAYS_30, deletedAge)
        idle()

        // The alert size is chosen in the selector prompt.
        val alertRow = list.rowWithText(R.id.multipleOptionSelectorFirstStyleCellTitleTextView, activity.getString(R.string.app_data_alert))
        assertEquals("128 MB", alertRow.findViewById<TextView>(R.id.multipleOptionSelectorFirstStyleCellValueTextView).text.toString())
        alertRow.findViewById<View>(R.id.multipleOptionSelectorFirstStyleCellValueBgView).performClick()
        idle()
        val prompt = fragment.childFragmentManager.fragments.filterIsInstance<MultipleSelectorPromptFragment>().single()
        val options = prompt.requireView().findViewById<RecyclerView>(R.id.multipleSelectorPromptRecyclerView)
        // The dialog window is not laid out by the host; give the option list a size.
        options.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        options.layout(0, 0, 1080, 1920)
        options.rowWithText(R.id.multipleSelectorPromptCellTitleTextView, "64 MB").performClick()
        idle()
        prompt.requireView().findViewById<Button>(R.id.multipleSelectorPromptPositiveButton).performClick()
        idle()

        assertEquals(AppDataAlertSize.MB_64, alertSize)
        assertEquals(listOf("Disabled", "64 MB", "128 MB", "256 MB"), sizeOfAppDataAlertOptionTexts(activity))
    }
}
