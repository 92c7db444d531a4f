/*
 * Opens the RadResponder registration web page from the fragment, then starts loading RadResponder
 * events; the load runs only when a context is available.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.SupervisionSettingsFragment
import com.brinovan.accurad.services.radresponder.loadRadResponderEvents

internal object SupervisionRegistrationWebPage : (SupervisionSettingsFragment) -> Unit {
    override fun invoke(fragment: SupervisionSettingsFragment) {
        showRadResponderRegistrationWebPageFrom(fragment)
        fragment.context?.let { context ->
            loadRadResponderEvents(context)
        }
    }
}
