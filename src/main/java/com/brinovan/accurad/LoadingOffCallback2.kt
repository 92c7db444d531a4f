/*
 * No-argument callback that hides the loading view by passing false to the supplied toggle.
 */
package com.brinovan.accurad

class LoadingOffCallback2(private val toggleLoadingView: (Boolean) -> Unit) : (() -> Unit) {
	override fun invoke() {
		toggleLoadingView(false)
	}
}
