/*
 * Runs the given no-argument error callback from a suspending context.
 */
package com.brinovan.accurad

internal suspend fun sendSnapshotErrorCallback(errorCallback: () -> Unit) = errorCallback()
