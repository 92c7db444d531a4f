/*
 * Checks that the splash fragment removes itself and sends the end broadcast that
 * splashFragmentAnimationEndObserver listens for. Both must happen once two seconds of main-looper
 * time have passed.
 */
package com.brinovan.accurad.raphael.splash

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashFragmentTest {

    @Test
    fun splashRemovesItselfAndAnnouncesItsEndWhenTheAnimationsAreOver() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var ended = false
        val (receiver, filter) = splashFragmentAnimationEndObserver { ended = true }
        // The receiver is registered before the splash is added, so the end broadcast cannot be
        // missed.
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter)

        val splash = SplashFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, splash).commitNow()
        // Straight after commitNow, the splash is attached and no end has been announced.
        assertTrue(splash.isAdded)
        assertFalse(ended)

        // Advances the main looper's clock by 2000 ms, running the delayed work of the animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertFalse(splash.isAdded)
        assertTrue(ended)
    }
}
