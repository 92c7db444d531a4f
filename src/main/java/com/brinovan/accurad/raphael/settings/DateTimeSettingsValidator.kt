/*
 * Declares one check that decides from the selected option and the option list whether 24-hour
 * time applies.
 */
package com.brinovan.accurad.raphael.settings

import android.content.Context

interface DateTimeSettingsValidator {

	// Public

	fun is24HourFormat(context: Context?, selected: String, options: List<String>): Boolean
}
