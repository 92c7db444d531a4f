/*
 * Runs after a show request and waits fifteen seconds on the timer handler. It then asks to hide
 * the same custom message and, once that is hidden, resets the fragment's prompt and display
 * button on the handler's thread and clears its timer handler.
 */
package com.brinovan.accurad.settings

import android.os.Handler
import com.brinovan.accurad.raiden.bluetooth.coroutine.hideCustomMessageWith
import com.brinovan.accurad.raphael.settings.CustomMessagesSettingsFragment
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

internal class CustomMessageShowCallback internal constructor(
    private val timerHandler: Handler,
    private val option: Int,
    private val weakFragment: WeakReference<CustomMessagesSettingsFragment>
) : (Boolean) -> Unit {

    override fun invoke(success: Boolean) {
        // The success flag is never checked, so the hide is scheduled either way.
        timerHandler.postDelayed({
            hideCustomMessageWith(option) {
                timerHandler.post {
                    weakFragment.get()?.apply {
                        // The UI is changed only while the fragment is still on screen.
                        if (isAdded && !isDetached && isVisible && !isRemoving) {
                            hideRemoteControlPromptMessage().changeToDefaultDisplayButtonFor(option)
                        }
                        cleanUpTimerHandler()
                    }
                    weakFragment.clear()
                }
            }
        }, TimeUnit.SECONDS.toMillis(15))
    }
}
