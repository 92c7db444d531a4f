/*
 * Robolectric tests of the notes creator fragment, which is hosted in the content view of a bare
 * AppCompatActivity built once per test instance. Each test records the two save-state callbacks
 * into a list and checks their order after text edits or after a pause and resume. The main looper
 * is idled first so that posted work has run.
 */
package com.brinovan.accurad.raphael.events

import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.brinovan.accurad.raphael.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotesAndPhotosTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * A zero duration runs only the main-looper tasks already due, without moving the clock.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun show(fragment: Fragment) {
        // commitNow attaches the fragment synchronously, so its view exists before the idle.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
    }

    @Test
    fun editedNoteIsWhatGetsSavedAndSaveFollowsTheText() {
        val states = mutableListOf<String>()
        val notes = NotesCreatorFragment.newInstance().content("Door left open")
            .onThereIsSomethingToBeSaved { states.add("save") }
            .onNothingToBeSaved { states.add("nothing") }
        show(notes)
        val editText = notes.requireView().findViewById<EditText>(R.id.notesCreatorMultilineEditText)
        assertEquals("Door left open", notes.contentText())

        editText.setText("")
        editText.setText("Door closed at 10:05")

        assertEquals("Door closed at 10:05", notes.contentText())
        // Showing "Door left open" reports "save", the empty text reports "nothing", and the new
        // text reports "save" again.
        assertEquals(listOf("save", "nothing", "save"), states)
    }

    @Test
    fun saveStaysEnabledAfterPauseAndResume() {
        val states = mutableListOf<String>()
        val notes = NotesCreatorFragment.newInstance().content("Door left open")
            .onThereIsSomethingToBeSaved { states.add("save") }
            .onNothingToBeSaved { states.add("nothing") }
        show(notes)
        // Capping the lifecycle at STARTED pauses the fragment; raising it to RESUMED resumes it
        // with the same text.
        activity.supportFragmentManager.beginTransaction().setMaxLifecycle(notes, Lifecycle.State.STARTED).commitNow()
        activity.supportFragmentManager.beginTransaction().setMaxLifecycle(notes, Lifecycle.State.RESUMED).commitNow()
        idle()
        // The first "save" comes from showing the fragment and the second follows the resume, with
        // no "nothing" in between.
        assertEquals(listOf("save", "save"), states)
    }
}
