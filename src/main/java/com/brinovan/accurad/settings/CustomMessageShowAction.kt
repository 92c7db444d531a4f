/*
 * Zero-argument action that asks for the custom message of one option to be shown. It hands over a
 * CustomMessageShowCallback that shares this action's timer handler and weak fragment reference.
 */
package com.brinovan.accurad.settings

import android.os.Handler
import com.brinovan.accurad.raiden.bluetooth.coroutine.showCustomMessageWith
import com.brinovan.accurad.raphael.settings.CustomMessagesSettingsFragment
import java.lang.ref.WeakReference

internal class CustomMessageShowAction internal constructor(
    private val option: Int,
    private val timerHandler: Handler,
    private val weakFragment: WeakReference<CustomMessagesSettingsFragment>
) : () -> Unit {

    override fun invoke() {
        showCustomMessageWith(option, CustomMessageShowCallback(timerHandler, option, weakFragment))
    }
}
