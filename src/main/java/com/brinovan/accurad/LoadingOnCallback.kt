/*
 * No-argument callback that shows the loading view by passing true to the supplied toggle.
 */
package com.brinovan.accurad

class LoadingOnCallback(private val toggleLoadingView: (Boolean) -> Unit) : (() -> Unit) {
	override fun invoke() {
		toggleLoadingView(true)
	}
}
