/*
 * Shared stateless no-argument callback that does nothing, for use wherever a callback is
 * required.
 */
package com.brinovan.accurad

object NoOpCallback : (() -> Unit) {
	override fun invoke() {
		// no-op
	}
}
