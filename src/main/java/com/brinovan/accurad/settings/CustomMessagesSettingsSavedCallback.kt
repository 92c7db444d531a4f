/*
 * Ignores the save result and posts the stored show action onto the timer handler's thread.
 */
package com.brinovan.accurad.settings

import android.os.Handler

internal class CustomMessagesSettingsSavedCallback internal constructor(
    private val timerHandler: Handler,
    private val show: () -> Unit
) : (Boolean) -> Unit {

    override fun invoke(success: Boolean) {
        timerHandler.post(show)
    }
}
