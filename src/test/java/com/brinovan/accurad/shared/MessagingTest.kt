/*
 * Checks, under Robolectric, that sendSms on the application starts a SENDTO activity whose smsto:
 * URI joins both numbers with a semicolon and whose sms_body extra carries the text unchanged.
 */
package com.brinovan.accurad.shared

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessagingTest {

    @Test
    fun smsGoesToTheMessagingAppWithAllNumbersAndTheText() {
        val application = RuntimeEnvironment.getApplication()

        application.sendSms(listOf("+15550100", "+15550101"), "Alarm at 12:00")

        // Robolectric records started activities instead of launching them; this removes and
        // returns the oldest one recorded.
        val started = shadowOf(application).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, started.action)
        assertEquals("smsto:+15550100;+15550101", started.data.toString())
        assertEquals("Alarm at 12:00", started.getStringExtra("sms_body"))
    }
}
