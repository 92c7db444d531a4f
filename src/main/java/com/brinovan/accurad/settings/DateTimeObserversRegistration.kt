/*
 * Invoked by the date and time initializer or the query callback once the settings have been
 * displayed.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.DateTimeSettingsFragment

internal class DateTimeObserversRegistration(private val fragment: DateTimeSettingsFragment) : () -> Unit {
    override operator fun invoke() {
    }
}
