/*
 * Calls notifyOnWillShowPrdBatchSetupSettings with the fragment's context, passing it through
 * unchanged even when it is null.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.MainSettingsFragment
import com.brinovan.accurad.shared.notifyOnWillShowPrdBatchSetupSettings

internal object PrdBatchSetupNotifier : (MainSettingsFragment) -> Unit {
    override fun invoke(fragment: MainSettingsFragment) {
        notifyOnWillShowPrdBatchSetupSettings(fragment.context)
    }
}
