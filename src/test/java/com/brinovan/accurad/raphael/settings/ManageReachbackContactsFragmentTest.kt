/*
 * One test of the reachback contacts fragment, built with one e-mail and one phone number and
 * shown on a tall screen so every input row is laid out. An invalid e-mail in the second slot is
 * refused through the showInvalidInputMessage callback. Once it is corrected, performOnSaved hands
 * the full slot lists to the onSaved callback.
 */
package com.brinovan.accurad.raphael.settings

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.ReachbackSettingsItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

// All ten slots are on the tall screen at once.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h4000dp")
class ManageReachbackContactsFragmentTest {

    @Test
    fun anInvalidEmailIsRefusedAndTheContactsAreHandedBack() {
        val messages = mutableListOf<String>()
        var saved: ReachbackSettingsItem? = null
        val fragment = ManageReachbackContactsFragment(
            ReachbackSettingsItem(listOf("a@b.com"), listOf("5551234"), isRadResponderEnabled = true, serialNumber = "S1")
        ).showInvalidInputMessage { _, message -> messages += message }.onSaved { saved = it.updatedValues }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Idling a second lets the list bind its rows before they are searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val list = activity.findViewById<RecyclerView>(R.id.collectionRecyclerView)
        // Finds the input of the row titled "E-mail 2" among the laid-out rows.
        val secondEmail = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.inputFirstStyleCellTitleTextView)?.text == "E-mail 2" }
            .findViewById<EditText>(R.id.inputFirstStyleCellInputEditText)

        secondEmail.setText("not-an-address")
        assertFalse(fragment.inputsOk())
        // Exactly one message, the invalid reachback e-mail text, has been reported.
        assertEquals(listOf(activity.getString(R.string.invalid_reachback_email)), messages)

        secondEmail.setText("c@d.org")
        assertTrue(fragment.inputsOk())
        fragment.performOnSaved()

        // Five e-mail slots come back: the original, the typed one and three empty strings.
        assertEquals(listOf("a@b.com", "c@d.org", "", "", ""), saved?.emails)
        // The five phone slots hold the original number and four empty strings, making ten slots
        // together with the e-mails.
        assertEquals(listOf("5551234", "", "", "", ""), saved?.mobilePhoneNumbers)
        // The RadResponder flag passes through unchanged.
        assertEquals(true, saved?.isRadResponderEnabled)
    }
}
