/*
 * Fills a TooLongDidNotReadFragment with the privacy policy title and content strings.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.R
import com.brinovan.accurad.raphael.settings.TooLongDidNotReadFragment

object PrivacyPolicyTitleSetup : (TooLongDidNotReadFragment) -> Unit {

    override operator fun invoke(fragment: TooLongDidNotReadFragment) {
        // Sets both values in one chain on the object that title returns.
        fragment.title(fragment.getString(R.string.privacy_policy))
            .content(fragment.getString(R.string.privacy_policy_content))
    }
}
