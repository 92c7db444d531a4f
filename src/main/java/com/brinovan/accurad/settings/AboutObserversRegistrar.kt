package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.AboutSettingsFragment

class AboutObserversRegistrar(
    private val fragment: AboutSettingsFragment
) : () -> Unit {

    /**
     * Invoked once about data is shown, either directly or after a successful query.
     */
    override operator fun invoke() {
        // No observers are registered for the about screen
    }
}
