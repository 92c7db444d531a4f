/*
 * Puts versionName() into the R.string.version_text_format string and passes the resulting text to
 * the fragment's version function.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.R
import com.brinovan.accurad.models.versionName
import com.brinovan.accurad.raphael.settings.MainSettingsFragment

internal object MainSettingsVersionText : (MainSettingsFragment) -> Unit {
    override fun invoke(fragment: MainSettingsFragment) {
        fragment.version(fragment.getString(R.string.version_text_format, versionName()))
    }
}
