/*
 * Prompt callback that dismisses the dialog right away, then clears the pairing time-check flag
 * and runs automatic date-time sync in the background.
 */
package com.brinovan.accurad

import com.brinovan.accurad.raphael.shared.SimplePromptFragment
import com.brinovan.accurad.services.automaticDateTimeSync
import com.brinovan.accurad.services.setHasNotDonePairingTimeCheck
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DismissPromptAndSyncDateTime(private val activity: MainActivity) : ((SimplePromptFragment) -> Unit) {
	override fun invoke(dialog: SimplePromptFragment) {
		dialog.dismiss()

		// A fresh IO scope keeps the work off the calling thread and unbound to any lifecycle. The
		// application context is used because it outlives the activity.
		CoroutineScope(Dispatchers.IO).launch {
			setHasNotDonePairingTimeCheck(false)
			automaticDateTimeSync(activity.applicationContext)
		}
	}
}
