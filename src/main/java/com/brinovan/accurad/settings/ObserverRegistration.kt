package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.IndicatorsSettingsFragment

/**
 * The [ObserverRegistration] is a [Function0] that is invoked once the [IndicatorsSettingsFragment] has displayed
 * its indicator settings; it performs no work.
 *
 * @property fragment an instance of [IndicatorsSettingsFragment] this registration belongs to.
 *
 * @see Function0
 * @see IndicatorsSettingsFragment
 */
internal class ObserverRegistration(private val fragment: IndicatorsSettingsFragment) : () -> Unit {

    override fun invoke() {
        onRegistered()
    }

    /**
     * Has no side effects and touches no state, so invoking the registration more than once is
     * harmless.
     */
    fun onRegistered() = Unit
}
