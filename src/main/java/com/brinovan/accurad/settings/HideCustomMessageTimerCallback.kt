/*
 * Follow-up to a hide request, and the success flag is ignored. If the fragment is still
 * reachable, it posts a prompt and button reset to the timer handler and then clears that handler.
 */
package com.brinovan.accurad.settings

import android.os.Handler
import com.brinovan.accurad.raphael.settings.CustomMessagesSettingsFragment
import java.lang.ref.WeakReference

internal class HideCustomMessageTimerCallback internal constructor(
    private val weakFragment: WeakReference<CustomMessagesSettingsFragment>,
    private val timerHandler: Handler?,
    private val option: Int
) : (Boolean) -> Unit {

    override fun invoke(success: Boolean) {
        weakFragment.get()?.apply {
            // With a null handler the UI reset is skipped, but cleanup still runs.
            timerHandler?.post {
                hideRemoteControlPromptMessage().changeToDefaultDisplayButtonFor(option)
            }
            cleanUpTimerHandler()
        }
        weakFragment.clear()
    }
}
