/*
 * Shows a custom toast with the given message, using the fragment's context; if the fragment has
 * no context, the message is dropped.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.SupervisionSettingsFragment
import com.brinovan.accurad.shared.notifyOnShowCustomToast

internal object SupervisionToastNotifier : (SupervisionSettingsFragment, String) -> Unit {
    override fun invoke(fragment: SupervisionSettingsFragment, message: String) {
        fragment.context?.let { context ->
            context.notifyOnShowCustomToast(message)
        }
    }
}
