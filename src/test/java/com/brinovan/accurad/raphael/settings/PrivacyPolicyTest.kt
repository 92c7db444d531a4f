package com.brinovan.accurad.raphael.settings

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.settings.PrivacyPolicyTitleSetup
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PrivacyPolicyTest {

    @Test
    fun thePrivacyPolicyPageShowsItsText() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = TooLongDidNotReadFragment.newInstance().onCreatedView(PrivacyPolicyTitleSetup)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        val view = fragment.requireView()
        assertEquals(activity.getString(R.string.privacy_policy), view.findViewById<TextView>(R.id.tooLongDidNotReadTitleTextView).text.toString())
        assertEquals(
            activity.getString(R.string.privacy_policy_content),
            view.findViewById<TextView>(R.id.tooLongDidNotReadMultiLineEditText).text.toString()
        )
    }
}
