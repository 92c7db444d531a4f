/*
 * Tests of the simple prompt shown by showSimplePromptFragment under a tag. They cover its title
 * and subtitle, and the hidden button for an empty text. They check that the positive action and
 * dismiss callbacks receive the prompt itself, and that the prompt is removed from the fragment
 * manager. A last test checks that a title set while the activity is paused appears after resume.
 */
package com.brinovan.accurad.raphael.shared

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.brinovan.accurad.raphael.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SimplePromptFragmentTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun promptShowsItsTextsAndHandsItselfToTheTappedActionAndTheDismissCallback() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var positive: SimplePromptFragment? = null
        var dismissed: BaseDialogFragment? = null

        // The helper's result is nullable; !! makes the test fail at once if nothing was shown.
        val prompt = showSimplePromptFragment(activity.supportFragmentManager, "prompt.tag")!!
            .title("Confirmation")
            .subtitle("Stop the PRD service?")
            .positiveButton("Yes")
            .negativeButton("")
            .onWillTriggerPositiveAction { it.dismiss(); positive = it }
        // The dismiss callback is set apart from the chain and receives the prompt as a
        // BaseDialogFragment.
        prompt.onWillDismiss { dismissed = it }
        // Idling lets the pending transaction add the prompt and create its view before
        // requireView.
        idle()

        val view = prompt.requireView()
        assertSame(prompt, activity.supportFragmentManager.findFragmentByTag("prompt.tag"))
        assertEquals("Confirmation", view.findViewById<TextView>(R.id.simplePromptTitleTextView).text.toString())
        assertEquals("Stop the PRD service?", view.findViewById<TextView>(R.id.simplePromptSubtitleTextView).text.toString())
        // an empty text hides its button
        assertEquals(View.GONE, view.findViewById<Button>(R.id.simplePromptNegativeButton).visibility)

        // The positive handler dismisses the prompt itself; the test then expects the dismiss
        // callback to have run too.
        view.findViewById<Button>(R.id.simplePromptPositiveButton).performClick()
        // Idling lets the dismissal finish, so the prompt is no longer added or found by its tag.
        idle()
        assertSame(prompt, positive)
        assertSame(prompt, dismissed)
        assertFalse(prompt.isAdded)
        assertNull(activity.supportFragmentManager.findFragmentByTag("prompt.tag"))
    }

    @Test
    fun titleSetWhilePausedShowsAfterResume() {
        // The controller is kept so that the activity can be paused and resumed.
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val prompt = showSimplePromptFragment(controller.get().supportFragmentManager, "prompt.tag")!!.title("Confirmation")
        idle()
        controller.pause()
        // The title changes while the activity is paused.
        prompt.title("Stop the PRD service?")
        controller.resume()
        idle()
        // After resume and idle, the view shows the newer title rather than "Confirmation".
        assertEquals("Stop the PRD service?", prompt.requireView().findViewById<TextView>(R.id.simplePromptTitleTextView).text.toString())
    }
}
