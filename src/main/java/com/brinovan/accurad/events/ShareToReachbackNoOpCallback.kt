/*
 * Callback for share-to-reachback results that ignores the Boolean it receives.
 */
package com.brinovan.accurad.events

internal object ShareToReachbackNoOpCallback: (Boolean) -> Unit
{
	override operator fun invoke(value: Boolean)
	{
	}
}
