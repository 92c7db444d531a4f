/*
 * Opens the privacy policy page from the main settings list and checks that its title and body
 * show the privacy policy string resources.
 */
package com.brinovan.accurad.raphael.settings

import android.widget.TextView
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.settings.SettingsTab
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrivacyPolicyTest {

    @Test
    fun thePrivacyPolicyRowOpensItsPage() {
        val tab = SettingsTab()
        // The row is found by its identifier string rather than its visible text.
        tab.tap(tab.main.collectionView()!!, "main.settings.app.privacy.policy.detail.id")

        val view = tab.top<TooLongDidNotReadFragment>().requireView()
        assertEquals(tab.activity.getString(R.string.privacy_policy), view.findViewById<TextView>(R.id.tooLongDidNotReadTitleTextView).text.toString())
        // The body text is read from a multi-line edit text, not a plain label.
        assertEquals(
            tab.activity.getString(R.string.privacy_policy_content),
            view.findViewById<TextView>(R.id.tooLongDidNotReadMultiLineEditText).text.toString()
        )
    }
}
