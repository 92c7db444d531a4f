/*
 * Gives display settings setup the step it runs once data is shown, whether the data was queried
 * or already stored.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.DisplaySettingsFragment

internal class DisplaySettingsObserversRegistrar(

	private val fragment: DisplaySettingsFragment

) : () -> Unit {

	// Registers no observers.
	override fun invoke() {
	}
}
