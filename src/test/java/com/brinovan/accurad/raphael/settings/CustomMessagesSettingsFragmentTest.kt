/*
 * One test hosts the custom messages fragment with a single message, "Hello". It checks that
 * overlong input is cut to forty characters, both in the counter subtitle and in the item handed
 * back by updatedCustomMessagesSettingsItem.
 */
package com.brinovan.accurad.raphael.settings

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.CustomMessageItem
import com.brinovan.accurad.raphael.models.CustomMessagesSettingsItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CustomMessagesSettingsFragmentTest {

    @Test
    fun aMessageIsKeptToFortyCharactersAndCounted() {
        val fragment = CustomMessagesSettingsFragment.newInstance()
            .display(CustomMessagesSettingsItem(items = listOf(CustomMessageItem(0, "Low alarm", true, "Hello"))))
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Idling a second lets posted layout work run so the cell views exist.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val input = activity.findViewById<EditText>(R.id.inputFirstStyleCellInputEditText)
        val counter = activity.findViewById<TextView>(R.id.inputFirstStyleCellSubtitleTextView)
        // "Hello" has 5 characters out of the 40 allowed.
        assertEquals("5/40", counter.text.toString())

        // Fifty characters are typed, but only the first forty are kept.
        input.setText("x".repeat(50))

        assertEquals("40/40", counter.text.toString())
        // single fails unless the returned item still holds exactly one message.
        assertEquals("x".repeat(40), fragment.updatedCustomMessagesSettingsItem().items.single().messageText)
    }
}
