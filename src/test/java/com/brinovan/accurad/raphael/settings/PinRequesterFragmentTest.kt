/*
 * Tests of the PIN keypad fragment, with digits pressed one at a time and a pause after each. It
 * checks that onWillVerify fires on the fourth digit with the PIN as a number, and that a keypad
 * turned off before its view exists stays off.
 */
package com.brinovan.accurad.raphael.settings

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.brinovan.accurad.raphael.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PinRequesterFragmentTest {

    /**
     * Index d holds the button pressed for digit d, so digit 0 is pinRequesterButton10 at index 0.
     */
    private val digitButtons = listOf(
        R.id.pinRequesterButton10, R.id.pinRequesterButton1, R.id.pinRequesterButton2, R.id.pinRequesterButton3,
        R.id.pinRequesterButton4, R.id.pinRequesterButton5, R.id.pinRequesterButton6, R.id.pinRequesterButton7,
        R.id.pinRequesterButton8, R.id.pinRequesterButton9
    )

    private fun press(fragment: PinRequesterFragment, id: Int) {
        fragment.requireView().findViewById<android.view.View>(id).performClick()
        // The keypad ignores taps within 100 ms of the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
    }

    @Test
    fun theFourthDigitAsksToVerifyTheEnteredPin() {
        // Collects every PIN handed to onWillVerify, in order.
        val verified = mutableListOf<Int?>()
        val fragment = PinRequesterFragment.newInstance().onWillVerify { verified += it.pinCode() }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        // Three digits are not enough to trigger the verify callback.
        listOf(0, 0, 7).forEach { press(fragment, digitButtons[it]) }
        assertEquals(emptyList<Int?>(), verified)

        // The fourth digit, 5, completes 0, 0, 7, 5.
        press(fragment, digitButtons[5])
        // Leading zeros add nothing: 0075 is the PIN 75.
        assertEquals(listOf<Int?>(75), verified)

        // A fifth digit is ignored; backspace frees the last slot.
        press(fragment, digitButtons[9])
        assertEquals(75, fragment.pinCode())
        press(fragment, R.id.pinRequesterBackspaceButton)
        // Backspace drops the 5, leaving 0, 0, 7, which reads as 7.
        assertEquals(7, fragment.pinCode())

        fragment.reset()
        // After reset no digits remain, so pinCode is null.
        assertNull(fragment.pinCode())
    }

    @Test
    fun aKeypadTurnedOffBeforeItIsShownStaysOff() {
        // isInteractive(false) is set before the fragment is added, while it has no view yet.
        val fragment = PinRequesterFragment.newInstance().isInteractive(false)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        // Once the view is created, the backspace button is disabled.
        assertFalse(fragment.requireView().findViewById<android.view.View>(R.id.pinRequesterBackspaceButton).isEnabled)
    }
}
