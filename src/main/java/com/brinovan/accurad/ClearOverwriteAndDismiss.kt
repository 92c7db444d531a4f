/*
 * Callback for the batch set-up settings fragment that clears the stored overwrite info, then
 * dismisses whatever fragment the activity presents.
 */
package com.brinovan.accurad

import com.brinovan.accurad.raiden.bluetooth.batchsetup.clearOverwriteInfo
import com.brinovan.accurad.settings.PrdBatchSetUpSettingsContainerFragment

class ClearOverwriteAndDismiss(private val activity: MainActivity) : ((PrdBatchSetUpSettingsContainerFragment) -> Unit) {
	override fun invoke(fragment: PrdBatchSetUpSettingsContainerFragment) {
		clearOverwriteInfo()
		activity.dismissPresentedFragment()
	}
}
