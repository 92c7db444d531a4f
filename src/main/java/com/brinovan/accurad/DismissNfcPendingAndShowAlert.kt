/*
 * Callback for the NFC-pending fragment that dismisses the presented fragment, then asks the
 * activity to try showing its app-data alert.
 */
package com.brinovan.accurad

import com.brinovan.accurad.prd.NfcPendingPrdContainerFragment

class DismissNfcPendingAndShowAlert(private val activity: MainActivity) : ((NfcPendingPrdContainerFragment) -> Unit) {
	override fun invoke(fragment: NfcPendingPrdContainerFragment) {
		activity.dismissPresentedFragment()
		activity.tryToShowAppDataAlert()
	}
}
