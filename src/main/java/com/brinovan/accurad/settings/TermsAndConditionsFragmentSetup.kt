/*
 * Fills the terms and conditions screen, setting the fragment's title and content from string
 * resources in one chained call.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.R
import com.brinovan.accurad.raphael.settings.TooLongDidNotReadFragment

internal object TermsAndConditionsFragmentSetup : (TooLongDidNotReadFragment) -> Unit {
    override fun invoke(fragment: TooLongDidNotReadFragment) {
        fragment.title(fragment.getString(R.string.terms_and_conditions))
            .content(fragment.getString(R.string.terms_and_conditions_content))
    }
}
